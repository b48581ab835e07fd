// Stand-in for the platform: an upgrade service, called by the upgrade tool after its SQL scripts.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
