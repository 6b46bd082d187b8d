/*
 * Names of the cloud storage back ends, kept as constant string labels.
 */
package cn.ixleria.config;

public class StorageName {
	public static final String qiniuCloud = "Qiniu";
	public static final String qiniu2Cloud = "Qiniu2";
	public static final String jinShanCloud = "Jinshan";
}
