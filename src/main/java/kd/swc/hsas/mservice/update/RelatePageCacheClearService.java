/*
 * Clears cached related-page entries from the hsbp application cache during an upgrade, for each
 * relate type and every language the platform defines, then reports success.
 */
package kd.swc.hsas.mservice.update;

import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

/**
 * 清除功能页面依赖缓存
 */
public class RelatePageCacheClearService implements IUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(RelatePageCacheClearService.class);

    private static final String CACHE_KEY_PREFIX = "relatePage_";

    private static final String CACHE_WEB_NUMBER = "hsbp";

    /**
     * Each entry here adds one removal per Lang value.
     */
    private static final String[] relateTypes = {"1010"};

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        LOGGER.info("RelatePageCacheClearService.afterExecuteSqlWithResult start with {} - {}", ver, iteration);

        ISWCAppCache swcAppCache = SWCAppCache.get(CACHE_WEB_NUMBER);

        for (String relateType : relateTypes) {
            for (Lang lang : Lang.values()) {
                // The key joins the prefix, the type and the language constant's name with no
                // separator, e.g. relatePage_1010 followed directly by the Lang name.
                swcAppCache.remove(CACHE_KEY_PREFIX + relateType + lang.name());
            }
        }

        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        LOGGER.info("RelatePageCacheClearService.afterExecuteSqlWithResult end");
        return result;
    }

}
