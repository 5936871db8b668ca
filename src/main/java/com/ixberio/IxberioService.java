/*
 * Wraps each WEWS operation in one typed method. The arguments go in order as arg0, arg1, ... into
 * a SOAP 1.1 request built by call, and each property of the reply comes back as one string. parse
 * then turns every string into a business object through ResultParser. Methods routed through
 * callStored first look in the CategoryData table under a type code and a key, so the store and
 * the service share one text form with one item per line. Inside, any failure becomes null, and
 * only parse turns that into an empty list.
 */
package com.ixberio;

import android.text.TextUtils;

import com.ixberio.Data.CategoryData;
import com.ixberio.util.Dictionary;
import com.ixberio.util.ImageObj;
import com.ixberio.util.ResultParser;
import com.ixberio.util.SesData;
import com.ixberio.util.StaticVars;
import com.ixberio.util.WordObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * The client of the WEWS SOAP service. A call that fails gives an empty list or false. The
 * methods with isRefresh, and GetImages, keep the service's answer in the local store
 * (Data/CategoryData): without isRefresh a stored copy answers, with it the service answers and
 * its answer replaces the stored copy.
 */
public class IxberioService {
	private static final String NAMESPACE = "http://ixberio/";

	/**
	 * The one address setting of the service, read by every caller: the system property
	 * ixberio.serviceUrl, else the service's own address.
	 */
	public static String getServiceUrl() {
		// Read on every request rather than kept, so a changed property takes effect on the next
		// call; the tests point it at a closed port this way.
		return System.getProperty("ixberio.serviceUrl", "http://ixberio.com/WEWS/services/WEWS");
	}

	public SesData Login(String userName, String password) {
		ArrayList<SesData> result = parse(call("login", userName, password), SesData.class);
		// An empty list comes from either a failed call or a reply that parse could not read; both
		// give null, which Login treats as a failed sign-in.
		return result.isEmpty() ? null : result.get(0);
	}

	public ArrayList<Dictionary> GetDictionaries(int uid, boolean isRefresh) {
		// The key is the user id alone, so each user has one stored dictionary list.
		return parse(callStored(StaticVars.DictionaryData, "" + uid, isRefresh, "getDictionaries", uid),
				Dictionary.class);
	}

	public ArrayList<Dictionary> LoadCategoryPackageList(int uid, int parentId, boolean isRefresh) {
		// Keyed by user and parent, e.g. user 1 at the top level stores under "1_0", so each
		// category level is stored on its own.
		return parse(callStored(StaticVars.CategoryData, uid + "_" + parentId, isRefresh,
				"getPackageListByCategory", uid, parentId), Dictionary.class);
	}

	public ArrayList<WordObj> GetSplashWords(int uid, String guid, String existIds, int packageId, int count) {
		return parse(call("getSplashWords", uid, guid, existIds, packageId, count), WordObj.class);
	}

	public ArrayList<WordObj> GetUserReportByPackage(int uid, String guid, boolean isRefresh) {
		return parse(callStored(StaticVars.UserPackageReportData, "" + uid, isRefresh,
				"getUserReportByPackage", uid, guid), WordObj.class);
	}

	public boolean SetWordStatus(int uid, String guid, int qid, int status) {
		ArrayList<String> result = call("setWordStatus", uid, guid, "U", qid, status);
		// True only when the reply holds at least one property; a failed call gives null and so
		// false, without reaching size().
		return result != null && result.size() > 0;
	}

	public ArrayList<ImageObj> GetImages(int uid, String guid, int packageId, String wordIds, int imageSize) {
		// isRefresh is fixed to false here, so once a picture set is stored the stored copy always
		// answers. The key joins package, size and id list, e.g. "101_1_,1001", so each request
		// shape has its own entry; uid and guid are not part of the key.
		return parse(callStored(StaticVars.ImageData, packageId + "_" + imageSize + "_" + wordIds, false,
				"getImages", uid, guid, packageId, wordIds, imageSize), ImageObj.class);
	}

	public ArrayList<WordObj> getQuizReportByDifficultyWords(int uid, String guid, int days, String label) {
		return parse(call("getQuizReportByDifficultyWords", uid, guid, days, label), WordObj.class);
	}

	public ArrayList<WordObj> GetLearnedWords(int uid, String guid, int days) {
		return parse(call("getLearnedWords", uid, guid, days), WordObj.class);
	}

	/**
	 * Calls method with the arguments arg0, arg1, ... and gives each returned property as text,
	 * or null when the call fails.
	 */
	private ArrayList<String> call(String method, Object... args) {
		ArrayList<String> result = new ArrayList<String>();
		try {
			SoapObject request = new SoapObject(NAMESPACE, method);
			// Properties are named by position, so the argument order of each caller must match
			// the parameter order of the service operation.
			for (int i = 0; i < args.length; i++)
				request.addProperty("arg" + i, args[i]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// The SOAPAction is the namespace followed by the method name.
			new AndroidHttpTransport(getServiceUrl()).call(NAMESPACE + method, envelope);
			// Any exception from the transport or this cast, including a reply body that is not a
			// SoapObject, lands in the catch below.
			SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
			for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++)
				result.add(resultRequestSOAP.getProperty(i).toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			// Null rather than an empty list, so callStored can tell a failed call from an empty
			// answer and keep its stored copy.
			return null;
		}
		return result;
	}

	/**
	 * Like call, through the stored copy under the type code objType and key: a stored copy
	 * answers unless isRefresh, and a service answer replaces it.
	 */
	private ArrayList<String> callStored(int objType, String key, boolean isRefresh, String method, Object... args) {
		// Opened for each call and closed in finally, so the handle is released even when the
		// stored branch returns early.
		CategoryData store = new CategoryData(ixberio.getAppContext());
		try {
			// length() is called on the result, so this code relies on GetDataFromDb giving a
			// non-null string when nothing is stored.
			String stored = store.GetDataFromDb(objType, key);
			if (!isRefresh && stored.length() > 0)
				return new ArrayList<String>(Arrays.asList(stored.split("\n")));
			ArrayList<String> result = call(method, args);
			if (result != null) {
				// A successful reply always drops the old copy first, so an empty answer leaves
				// nothing stored and the next call goes to the service again; a failed call keeps
				// the old copy.
				store.DeleteFromDb(objType, key);
				if (result.size() > 0)
					store.insert(objType, key, TextUtils.join("\n", result),
							new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			}
			return result;
		} finally {
			store.close();
		}
	}

	private static <T> ArrayList<T> parse(ArrayList<String> items, Class<T> type) {
		ArrayList<T> result = new ArrayList<T>();
		if (items != null) {
			for (String item : items) {
				try {
					// newInstance needs a public no-argument constructor. An item that fails to
					// build or parse is skipped, so the list can be shorter than the reply.
					T obj = type.newInstance();
					ResultParser.parseBusinessObject(item, obj);
					result.add(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
