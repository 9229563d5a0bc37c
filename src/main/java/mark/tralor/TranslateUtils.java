/*
 * Sends one GET request to a translation endpoint and returns the first translated string.
 * translateByGet builds the URL from a base address (the system property "tralor.api", or
 * openapi.baidu.com by default), a client_id picked at random from api, the URL-encoded text and
 * both language codes. On HTTP 200 it reads the whole body with getResultFromNet and extracts the
 * text with getResultFromJson. Any other status or exception returns null, and the connection is
 * always disconnected in finally.
 */
package mark.tralor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateUtils {
	private static String[] api = {"YOUR_CLIENT_ID_1",
			"YOUR_CLIENT_ID_2", "YOUR_CLIENT_ID_3",
			"YOUR_CLIENT_ID_4", "YOUR_CLIENT_ID_5",
			"YOUR_CLIENT_ID_6", "YOUR_CLIENT_ID_7",
			"YOUR_CLIENT_ID_8", "YOUR_CLIENT_ID_9",
			"YOUR_CLIENT_ID_10" };

	public static String translateByGet(String srcLanguage,
			String desLanguage, String srcText) {
		HttpURLConnection conn = null;
		// 随机选取一个APIKEY
		String APIKEY = api[(int) (Math.random() * api.length)];
		try {
			String data = System.getProperty("tralor.api", "http://openapi.baidu.com") + "/public/2.0/bmt/translate?"
					+ "client_id="
					+ APIKEY
					+ "&q="
					+ URLEncoder.encode(srcText, "utf-8")
					+ "&from="
					+ srcLanguage + "&to=" + desLanguage;

			URL mUrl = new URL(data);

			conn = (HttpURLConnection) mUrl.openConnection();
			conn.setRequestMethod("GET");
			// The connection may take up to 10 s and each read up to 5 s before an exception leads
			// to null.
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(10000);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				// 获取反馈信息
				InputStream is = conn.getInputStream();
				String result = getResultFromNet(is);
				return getResultFromJson(result);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}

	// 从网络中获取翻译结果
	private static String getResultFromNet(InputStream is) throws Exception {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		int len = -1;
		byte[] buffer = new byte[1024];
		while ((len = is.read(buffer)) != -1) {
			bao.write(buffer, 0, len);
		}
		is.close();
		String result = bao.toString();
		bao.close();
		return result;
	}

	// 获得翻译结果
	private static String getResultFromJson(String result) throws Exception {
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("trans_result");
		System.out.println(jsonArray.length());
		return (String) ((JSONObject) jsonArray.get(0)).get("dst");
	}

}
