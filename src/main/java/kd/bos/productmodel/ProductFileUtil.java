/*
 * Names and reads the setting files, which lie on the class path.
 */
package kd.bos.productmodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class ProductFileUtil {

	/**
	 * App "bos", form "bd_material" and mode 2 give "bos_bd_material_2.json".
	 */
	public static String getFormFileName(String appNum, String formNum, int modeType) {
		return appNum + "_" + formNum + "_" + modeType + ".json";
	}

	/**
	 * The UTF-8 text of the class-path resource folder/fileName, or null where there is none.
	 */
	public static String loadFileContent(String folder, String fileName) {
		try (InputStream in = ProductFileUtil.class.getResourceAsStream(folder + "/" + fileName)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
