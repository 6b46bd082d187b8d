/*
 * Mutable holder for one app version's code, name, package download URL and description, each
 * behind a getter and setter with no checks.
 */
package cn.ixleria.bean;

public class UpdateInfo {
	/**
	 * An int, so versions can be compared numerically, unlike the verName string.
	 */
	private int verCode;
	private String verName;
	private String apkUrl;
	private String description;

	public int getVerCode() {
		return verCode;
	}

	public String getVerName() {
		return verName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
