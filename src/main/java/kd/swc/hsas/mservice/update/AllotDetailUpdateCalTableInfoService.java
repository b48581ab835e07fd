/*
 * Fills in the salary file, organization and calculation currency on allotment detail records
 * (hsas_allotdetail) whose salary file is still unset, copying them from the calculation table
 * each record points to. The entry method loads the pending records, collects their distinct
 * calculation table ids, loads those tables into a lookup keyed by id string, then writes the
 * looked-up values back and saves the records in batches. All reads and writes go through
 * SWCDataServiceHelper, and no explicit transaction is opened here.
 */
package kd.swc.hsas.mservice.update;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCListUtils;

/**
 * 
 * 升级服务 更新发放记录（hsas_allotdetail）数据
 *
 */
public class AllotDetailUpdateCalTableInfoService implements IUpgradeService {
	
	private static final Log LOGGER = LogFactory.getLog(AllotDetailUpdateCalTableInfoService.class);
	
	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		LOGGER.info("...allotdetail update begin...");
		long startTime = System.currentTimeMillis();
		UpgradeResult result = new UpgradeResult();
		
		// With nothing pending the method returns success at once, so calculation tables are never
		// queried with an empty id set.
		DynamicObject[] allotDetais = queryNotUpgradeAllotDetails();
		if (allotDetais == null || allotDetais.length < 1) {
			LOGGER.info("nodata to upgrade....");
			result.setSuccess(true);
			return result;
		}
		
		Set<Long> caltableIdSet = getCaltableIdSet(allotDetais);
		Map<String, Map<String, String>> caltableInfoMap = queryCaltablInfoMap(caltableIdSet);
		updateAllotDetail(caltableInfoMap, allotDetais);
		
		long endTime = System.currentTimeMillis();
		LOGGER.info("allotdetail update end,total time:" + (endTime - startTime) + "ms");
		result.setSuccess(true);

        return result;
	}
	
	/**
	 * Selects records with a non-zero id whose salaryfile reference is zero, and loads only the
	 * fields later read or written; a record saved with a non-zero salary file no longer matches,
	 * so a rerun skips it.
	 */
	private DynamicObject[] queryNotUpgradeAllotDetails(){
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_allotdetail");
		QFilter[] filters = {
                new QFilter("id", "!=", 0L),
                new QFilter("salaryfile.id", "=", 0L)
        };
		return serviceHelper.query("caltableid,org,salaryfile,calcur", filters);
	}
	
	/**
	 * The set drops duplicates: five details pointing at two calculation tables yield two ids.
	 */
	private Set<Long> getCaltableIdSet(DynamicObject[] allotDetais){
		Set<Long> caltableIdSet = new HashSet<Long>(allotDetais.length);
		
		for (DynamicObject allotDetail : allotDetais) {
			long calTableId = allotDetail.getLong("caltableid");
			caltableIdSet.add(calTableId);
		}
		
		return caltableIdSet;
	}
	
	private Map<String, Map<String, String>> queryCaltablInfoMap(Set<Long> caltableIdSet){
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_caltable");
		
		QFilter[] caltableFilters = { new QFilter("id", "in", caltableIdSet) };
		DynamicObject[] caltableArr = serviceHelper.query("id,salaryfile,calcurrency,org", caltableFilters);
		
		// Keys are the id as a string so they match the getString("caltableid") lookup in
		// updateAllotDetail; each value holds the three reference ids under salaryfileId,
		// calCurrencyId and orgId.
		Map<String, Map<String, String>> caltableInfoMap = new HashMap<String, Map<String, String>>(caltableArr.length);
		
		for (DynamicObject caltable : caltableArr) {
			String caltableId = caltable.getString("id");
			
			String salaryfileId = caltable.getString("salaryfile.id");
			String calCurrencyId = caltable.getString("calcurrency.id");
			String orgId = caltable.getString("org.id");
			
			Map<String, String> caltableInfo = new HashMap<String, String>(3);
			caltableInfo.put("salaryfileId", salaryfileId);
			caltableInfo.put("calCurrencyId", calCurrencyId);
			caltableInfo.put("orgId", orgId);
			
			caltableInfoMap.put(caltableId, caltableInfo);
		}
		
		return caltableInfoMap;
	}
	
	private void updateAllotDetail(Map<String, Map<String, String>> caltableInfoMap, DynamicObject[] allotDetais){
		List<DynamicObject> allotDetaiList = Arrays.asList(allotDetais);
		
		// Records are saved per sublist returned by SWCListUtils.split with size 10000, one save
		// call per sublist, rather than all at once.
		List<List<DynamicObject>> allotDetaiLists = SWCListUtils.split(allotDetaiList, 10000);
		
		for (List<DynamicObject> subAllotDetailList : allotDetaiLists) {
			DynamicObjectCollection allotDetailColl = new DynamicObjectCollection();
			SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_allotdetail");
			
			for (DynamicObject allotDetail : subAllotDetailList) {
				String caltableId = allotDetail.getString("caltableid");
				
				Map<String, String> caltableInfo = caltableInfoMap.get(caltableId);
				// A detail whose calculation table was not found is left out of the save, so it
				// keeps a zero salary file and is selected again on the next run.
				if (caltableInfo == null) {
					continue;
				}
				
				allotDetail.set("salaryfile", caltableInfo.get("salaryfileId"));
				allotDetail.set("org", caltableInfo.get("orgId"));
				allotDetail.set("calcur", caltableInfo.get("calCurrencyId"));
				allotDetailColl.add(allotDetail);
			}
			
			serviceHelper.save(allotDetailColl);
		}
	}
}
