/*
 * One form's setting in one run mode, read from its JSON file and kept as JSON in the distributed
 * cache. A field that the file leaves out stays empty. The setting serves as its own cache data.
 */
package kd.bos.productmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.productmodel.cache.IFormBlackCacheData;

public class ProductFormSetting implements IFormBlackCacheData {

	private String formNum;
	/**
	 * Control key to its properties, for example originalval to {visible: false} in the example's
	 * fa_card file.
	 */
	private Map<String, Map<String, Object>> formCtlMetaSetting = new HashMap<>();
	private Map<String, Map<String, Object>> listCtlMetaSetting = new HashMap<>();
	/**
	 * Keys of controls or fields, one list for each view; for fa_card the example's file lists
	 * tbdepre here.
	 */
	private List<String> formDisVistCtl = new ArrayList<>();
	private List<String> listDisVistCtl = new ArrayList<>();
	private List<String> listDisVistField = new ArrayList<>();
	private List<String> mobDisVistCtl = new ArrayList<>();
	private List<String> mobListDisVistCtl = new ArrayList<>();
	private List<String> formDisVisitField = new ArrayList<>();
	/**
	 * Each entry is a map of its own, such as {key: advconap, hide: true} for fa_card.
	 */
	private List<Map<String, Object>> formCtlHideInstructions = new ArrayList<>();
	private List<Map<String, Object>> listCtlHideInstructions = new ArrayList<>();

	/**
	 * Kept for the JSON reader, which builds the setting without a form number and then fills the
	 * fields that the file names.
	 */
	private ProductFormSetting() {
	}

	/**
	 * Every collection starts empty; the test caches such a setting for fa_card to blank its
	 * answers.
	 */
	public ProductFormSetting(String formNum) {
		this.formNum = formNum;
	}

	public String getFormNum() {
		return formNum;
	}

	/**
	 * No copy is made: the cached data is this object, so the service reads these very maps and
	 * lists.
	 */
	public IFormBlackCacheData createCacheData() {
		return this;
	}

	@Override
	public Map<String, Map<String, Object>> getFormCtlMetaSetting() {
		return formCtlMetaSetting;
	}

	@Override
	public Map<String, Map<String, Object>> getListCtlMetaSetting() {
		return listCtlMetaSetting;
	}

	@Override
	public List<String> getFormDisVistCtl() {
		return formDisVistCtl;
	}

	@Override
	public List<String> getListDisVistCtl() {
		return listDisVistCtl;
	}

	@Override
	public List<String> getListDisVistField() {
		return listDisVistField;
	}

	@Override
	public List<String> getMobDisVistCtl() {
		return mobDisVistCtl;
	}

	@Override
	public List<String> getMobListDisVistCtl() {
		return mobListDisVistCtl;
	}

	@Override
	public List<String> getFormDisVisitField() {
		return formDisVisitField;
	}

	@Override
	public List<Map<String, Object>> getFormCtlHideInstructions() {
		return formCtlHideInstructions;
	}

	@Override
	public List<Map<String, Object>> getListCtlHideInstructions() {
		return listCtlHideInstructions;
	}
}
