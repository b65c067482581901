/*
 * Fetches the wired internet usage for one user key as JSON and maps it with Gson onto a
 * VideotronBean. The JSON comes from the Videotron HTTP endpoint, or from a local test file when
 * bouchon is set before run is called. The debug flag only adds console output, and nothing else
 * is kept between calls.
 */
package org.zentenor.lib.myvideotron.v2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.zentenor.lib.myvideotron.ConstantesGenerales;
import org.zentenor.mobisolutions.librairies.utils.http.HttpResultBean;
import org.zentenor.mobisolutions.librairies.utils.http.HttptoolsUtils;

/**
 * Retrieve the internet usage information from Videotron
 * 
 */
public class InformationVideotronBO {

	boolean bouchon = false;

	boolean debug = false;



	/**
	 * Template with one %s slot that run fills with the user key through String.format; the host
	 * part is taken from ConstantesGenerales when the object is built.
	 */
	String URL_REQUEST = ConstantesGenerales.getUrlVideotron() + "/api/1.0/internet/usage/wired/%s.json?lang=fr&caller=usage-client.example";


	/**
	 * Run the request
	 * 
	 * @param strUserKey
	 * @return the usage information
	 * @throws Exception if no account is returned
	 */
	public VideotronBean run(String strUserKey) throws Exception {


		String json = null;
		
		// Stub mode resolves the path against the process working directory, so it only finds the
		// file when run from the project root.
		if (bouchon) {
			String filename = "videotron4.json";
			json = FileUtils.readFileToString(new File(
					"src/test/resources/" + filename), "UTF-8");

		} else {
			// A fresh context per call means no cookies or other HTTP state carry over from one
			// run to the next.
			HttpContext httpContext = new BasicHttpContext();


			String url = String.format(URL_REQUEST, strUserKey);

			HttpResultBean response = new HttptoolsUtils().getResponse(url,
					httpContext);

			json = response.getResponse();

		}

		GsonBuilder gsonb = new GsonBuilder();
		// Applies only to java.util.Date fields such as the account timestamps: text with year,
		// month, day, hour and minute, then a numeric offset such as -0500. The period dates are
		// strings and stay as sent.
		gsonb.setDateFormat("yyyy-MM-dd'T'HH:mmZ");
		Gson gson = gsonb.create();

		// Malformed JSON makes fromJson throw a syntax exception, which run lets propagate to the
		// caller.
		VideotronBean bean = gson.fromJson(json, VideotronBean.class);
		
		// Gson returns null for null or empty input, so an empty body ends here instead of
		// producing an empty bean.
		if (bean==null)
			throw new Exception("VIDEOTRON_V2_NO_ACCOUNT");

		
		if (debug) {

			System.out.println(bean.getPeriodStartDate());
			System.out.println(bean.getPeriodEndDate());

			for (int j=0;j<bean.getInternetAccounts().size();j++) {
				

				for (int i=0;i<bean.getInternetAccounts().get(j).getPackageDetails().size();i++) {
					System.out.println(bean.getInternetAccounts().get(j).getPackageDetails().get(i));
				}

				// Dividing by 1024 three times in long arithmetic truncates to whole gibibytes:
				// 5,000,000,000 bytes prints 4.
				System.out.println(bean.getInternetAccounts().get(j).getDownloadedBytes()/1024/1024/1024);

				System.out.println(bean.getInternetAccounts().get(j).getPackageName());
				
				System.out.println(bean.getInternetAccounts().get(j).getPackageTimestamp());
				System.out.println(bean.getInternetAccounts().get(j).getMaxDownloadBytes());
				System.out.println(bean.getInternetAccounts().get(j).getMaxUploadBytes());
				if (bean.getInternetAccounts().get(j).getMessages().size()!=0) {
					System.out.println(bean.getInternetAccounts().get(j).getMessages().get(0).code);
					System.out.println(bean.getInternetAccounts().get(j).getMessages().get(0).severity);
					System.out.println(bean.getInternetAccounts().get(j).getMessages().get(0).text);
				}
				System.out.println(bean.getInternetAccounts().get(j).getPackageCode());
				System.out.println(bean.getInternetAccounts().get(j).getCombinedPercent());
				
				System.out.println("Max combined: "+bean.getInternetAccounts().get(j).getMaxCombinedBytes()/1024/1024/1024);
			}
			
		}

		
		return bean;

	}

	
	public boolean isBouchon() {
		return bouchon;
	}

	public void setBouchon(boolean bouchon) {
		this.bouchon = bouchon;
	}


}
