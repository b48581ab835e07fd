package kd.swc.hsas.mservice.api;

/**
 * Micro-service through which the finance application writes agency-pay results back.
 */
public interface CasWriteBackService {

    void execute(Object synParam);
}
