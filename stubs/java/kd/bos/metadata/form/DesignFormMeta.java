/* Stand-in for the platform's form metadata: id, number, app id and parent form id. */
package kd.bos.metadata.form;

public class DesignFormMeta {
	private final String id;
	private final String number;
	private final String bizappId;
	private final String parentId;

	public DesignFormMeta(String id, String number, String bizappId, String parentId) {
		this.id = id;
		this.number = number;
		this.bizappId = bizappId;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getBizappId() {
		return bizappId;
	}

	public String getParentId() {
		return parentId;
	}
}
