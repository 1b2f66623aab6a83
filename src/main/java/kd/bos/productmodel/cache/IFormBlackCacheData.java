/*
 * What the service reads of one form's setting in the current run mode: the controls and fields it
 * hides, and the properties or hide instructions some controls get.
 */
package kd.bos.productmodel.cache;

import java.util.List;
import java.util.Map;

public interface IFormBlackCacheData {

	Map<String, Map<String, Object>> getFormCtlMetaSetting();

	Map<String, Map<String, Object>> getListCtlMetaSetting();

	List<String> getFormDisVistCtl();

	List<String> getListDisVistCtl();

	List<String> getListDisVistField();

	List<String> getMobDisVistCtl();

	List<String> getMobListDisVistCtl();

	List<String> getFormDisVisitField();

	List<Map<String, Object>> getFormCtlHideInstructions();

	List<Map<String, Object>> getListCtlHideInstructions();
}
