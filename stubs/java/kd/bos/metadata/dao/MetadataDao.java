/* Stand-in for the platform's metadata repository: apps and forms kept in memory by id, filled by the host through save. */
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.AppInfo;
import kd.bos.metadata.form.DesignFormMeta;

public class MetadataDao {
	public static final Map<String, AppInfo> apps = new ConcurrentHashMap<>();
	public static final Map<String, DesignFormMeta> forms = new ConcurrentHashMap<>();

	public static void save(AppInfo app) {
		apps.put(app.getId(), app);
	}

	public static void save(DesignFormMeta form) {
		forms.put(form.getId(), form);
	}

	public static AppInfo getMasterAppInfo(String appId) {
		return apps.get(appId);
	}

	public static String getIdByNumber(String number, MetaCategory category) {
		return forms.values().stream().filter(form -> form.getNumber().equals(number)).map(DesignFormMeta::getId)
				.findFirst().orElse(null);
	}

	public static String getNumberById(String id) {
		DesignFormMeta form = forms.get(id);
		return form == null ? null : form.getNumber();
	}
}
