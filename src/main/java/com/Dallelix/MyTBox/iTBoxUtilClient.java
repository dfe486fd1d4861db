/*
 * Wraps a vehicle telematics web service for an Android app. Most request methods build a JSON
 * object from their arguments, post it to a path under the shared BaseURI, and return the integer
 * in the reply's result field, filling a caller-supplied holder with error text or parsed data.
 * TboxLogin must succeed first: it stores the Authorization token that later calls send as a
 * header, and the server public key that verfifysign checks replies against. Signed calls also
 * wrap their body through sign, which needs cPrivateKey. Verified replies leave their inner
 * content in the Body field, which TboxUnpackResult maps into a GetResultInfo, while alarms,
 * notices and re-login requests go to the MyListener given at construction.
 */
package com.Dallelix.MyTBox;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.Dallelix.Interface.JasonUserLib;
import com.Dallelix.MyTBox.Sign.NumberStringUtil;
import com.Dallelix.MyTBox.Sign.RsaUtil;
import com.Dallelix.MyTBox.Sign.SignatureUtil;
import com.Dallelix.MyTBox.tools.MyListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the state is static (BaseURI, context, Token, logined, the RSA keys), so every instance
 * shares one login session and one server address. Only client, TboxStatus, Body and the listener
 * belong to each instance.
 */
public class iTBoxUtilClient {
	/**
	 * Static, so setBaseURI on any instance also moves the static TboxPushReg and every other
	 * instance to the new server.
	 */
	public static String BaseURI = "https://telematics.example:8888/TBoxWebService-1.0";
	/**
	 * Filled by TboxGetIdentityCode; only err is written by the shown code, and only when the call
	 * fails.
	 */
	public class GetIdentityCodeInfo
	{
		public String code;
		public String err;
	};

	/**
	 * Filled by TboxLogin: on success every field except err is copied from the reply (nickname
	 * from the key "nm"); on failure only err is set.
	 */
	public class GetTBoxLoginInfo
	{
		public String vIn;
		public String num;
		public String cp;
		public String name;
		public String id;
		public String nickname;
		public String im;
		public String email;
		public String pk;
		public String p;
		public String mp;
		public String err;
	};
	/**
	 * Shared result holder for most calls: err gets the server or network error text, and the
	 * vehicle calls write the remaining fields through TboxUnpackResult, TboxLocationSlis or
	 * TboxBalanceTraffic.
	 */
	public class GetResultInfo
	{
		public int cmd;
		public int alarm;
		public int lat;
		public int lng;
		public int station;
		public int block;
		/**
		 * Fixed at ten slots to match the keys db1 through db10 read by the unpack methods; slots
		 * past the last key present keep whatever value they held before.
		 */
		public int[] dbblock=new int[10];
		public long timestamp=0;
		/**
		 * The traffic figures start as the string "0" and are only replaced by a successful,
		 * verified TboxBalanceTraffic call.
		 */
		public String balance="0";
		public String total="0";
		public String userd="0";
		public String left="0";
		public String mand="";
		public String title="";
		public String msg="";
		public String err;
		public int status;
		/**
		 * Package-private, unlike its siblings; it is set from the "appseq" key of a reply or
		 * pushed message.
		 */
		int appseq;
	}
	
	public static final int MSGEND=301;
	/**
	 * Written into GetResultInfo.cmd by TboxUnpackResult when a reply carries a nonzero status, so
	 * callers can tell a failed command from a real one.
	 */
	public static final int ERROR=9999;
	public static final int CMDERROR=9998;
	/**
	 * One client shared by every instance method except test and TboxPushReg; created in the
	 * constructor with 25-second timeouts.
	 */
	private DefaultHttpClient client=null;   
	/**
	 * Static and set by the constructor; ReadIME depends on it to reach the telephony service.
	 */
	private static Context context = null;
	/**
	 * Filled by ReadIME with the line number minus a leading "+86", or "" when the device reports
	 * none.
	 */
	public static String NativePhoneNumber=null;
	private static String Imei=null;
	/**
	 * Starts empty, is replaced by TboxLogin from the Authorization response header, and is sent
	 * on later calls under TokenHeader. Calls made before login send the empty string.
	 */
	private static  String Token ="";
	private static String TokenHeader = "Authorization";
	public static String NETERROR="无法连接到服务器!";
	/**
	 * Set true only at the end of a fully parsed successful login and set false by TboxLogout.
	 */
	public static boolean logined=false;
	/**
	 * A per-instance result holder kept for callers; none of the shown methods write to it.
	 */
	public GetResultInfo TboxStatus=new GetResultInfo();
	public static String requestId = null;
	public static String pushuserId = null;
	public static String appid = null;
	public static String channelId = null;
	/**
	 * Private key used by sign for every signed request; it must be assigned before any signed
	 * call, or that call fails into the NETERROR branch.
	 */
	public static RSAPrivateKey cPrivateKey = null;
	/**
	 * Built by TboxLogin from the "pk" value of the reply and used by verfifysign for every signed
	 * reply.
	 */
	public static RSAPublicKey sPublicKey = null;
	/**
	 * Holds the "content" part of the last reply that verfifysign parsed; callers read it right
	 * after verification, so it is only meaningful between those two steps.
	 */
	private String Body="";


	
	/**
	 * Writes the static address, so the change affects all instances and the static TboxPushReg.
	 */
	public void setBaseURI(String UriBase)
	{
		BaseURI=UriBase;
	}
	public String getBaseURI()
	{
		return BaseURI;
	}	
	public DefaultHttpClient getWebClientObject()
	{
		return client;
	}

	private MyListener mMyListener=null;
	/**
	 * Stores the context and listener, reads the phone number and device id, then builds the
	 * shared HTTP client.
	 */
	public iTBoxUtilClient(Context t,MyListener myListener)
	{
		// Must come before ReadIME, which reaches the telephony service through this static
		// context.
		context=t;
		mMyListener=myListener;
		ReadIME();
        client = new DefaultHttpClient();  
        // Both the connect and the read timeout are 25000 ms; a slower server makes execute throw,
        // which the request methods report as NETERROR.
        client.getParams().setParameter("http.connection.timeout", 25000);
        client.getParams().setParameter("http.socket.timeout", 25000);
	}

	/**
	 * Posts registration data through HttpURLConnection rather than the shared client. Only
	 * JSONException is caught here; a connection or read failure propagates as IOException to the
	 * caller, after the finally block disconnects.
	 */
	public int test(String vin, String num,  String cp, String name,   String id,  String im, String email, String pw, String code, String t, String type, GetResultInfo err) throws IOException
	{
		int rst = -1;
		URL urls = new URL( BaseURI+"/register/user/TboxUserReg/");
		URLConnection conn = urls.openConnection();
		HttpURLConnection httpUrlConnection = (HttpURLConnection)conn;
		httpUrlConnection.setDoOutput(true);
		httpUrlConnection.setDoInput(true);
		httpUrlConnection.setUseCaches(false);
		httpUrlConnection.setRequestProperty("Content-Type", "application/json");
		httpUrlConnection.setRequestProperty("charset", "UTF-8");
		httpUrlConnection.setRequestMethod("POST");
		// The connection is opened before the body is written; the JSON is then sent through the
		// output stream and the reply read from the input stream.
		httpUrlConnection.connect();
		JSONObject param = new JSONObject();
		try {
			param.put("vin", vin);
			param.put("num", num);
			param.put("cp", cp);
			param.put("name", name);
			param.put("id", id);
			param.put("im", im);
			param.put("email", email);
			param.put("pw", pw);
			param.put("code", code);
			param.put("t", t);
			param.put("type", type);
			String httpText = param.toString(); 
			PrintWriter pwr = new PrintWriter(new OutputStreamWriter(httpUrlConnection.getOutputStream()));
			pwr.write(httpText.toCharArray());
			pwr.flush();
			InputStream in = httpUrlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
			StringBuffer sb = new StringBuffer();
			String lines;
			// readLine drops line breaks, so a reply spread over several lines is joined into one
			// string before parsing.
			while((lines=br.readLine())!=null)
			{
				sb.append(lines);
			}
			httpUrlConnection.disconnect();
			String return_sb = sb.toString();
			JSONObject myjObject=new JSONObject(return_sb);

			rst = myjObject.getInt("TboxUserRegResult");
			if (rst!=0)
			{
				// The error text may come under either "err" or "Err"; when "err" is absent or
				// null the capitalised key is read, and if that is missing too getString throws
				// and the catch reports NETERROR.
				if (myjObject.isNull("err"))
				{
					err.err = myjObject.getString("Err");		
				}
				else
				{
					err.err = myjObject.getString("err");
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not valid JSON or lacks the result field is reported as a network
			// error with result -1.
			err.err=NETERROR;
			rst=-1;
		} finally {
			// Runs on both paths, so the connection is closed even when an IOException propagates.
			httpUrlConnection.disconnect();
		}
		return rst;
	}

	/**
	 * Posts registration data unsigned and without a token. Returns the server's
	 * TboxUserRegResult, 0 meaning success; any other value leaves the server's error text in
	 * err.err, and any local failure returns -1 with NETERROR.
	 */
	public int TboxUserReg(String vin, String num,  String cp, String name,   String id,  String im, String email, String t, String type, String sp, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/register/user/TboxUserReg");    			
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		JSONObject param = new JSONObject();
		try {
			param.put("vin", vin);
			param.put("num", num);
			param.put("cp", cp);
			param.put("name", name);
			param.put("id", id);
			param.put("im", im);
			param.put("email", email);
			param.put("t", t);
			param.put("type", type);
			param.put("sp", sp);
		} 
		catch (JSONException f) {
			f.printStackTrace();
			// If building the request fails the method returns -1 without touching err.err, unlike
			// a network failure.
			return -1;
		}
		try
		{
	    	String ss = param.toString();
			request.setEntity(new StringEntity(ss, "UTF-8"));
			// Any exception from here on, including timeouts, HTTP transport errors and a reply
			// without the result field, ends in the catch block below.
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxUserRegResult");
	    	if (result!=0)
	    	{
				// Same err/Err fallback as the other calls: the lower-case key wins when present
				// and not null.
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}		
		
		return result;
	}

	/**
	 * Posts a new password with its verification code, unsigned. A failure while building the JSON
	 * is only printed, so the request may go out with fewer fields.
	 */
	public int TboxSavePwd(String cp, String im, String pw, String code,  String type, String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/register/user/TboxSavePwd");    			
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		JSONObject param = new JSONObject();
		try {
			param.put("cp", cp);
			param.put("im", im);
			param.put("pw", pw);
			param.put("code", code);
			param.put("t", t);
			param.put("type", type);
		} catch (JSONException f) {
			// The request is still sent after this; the server then sees whatever keys were added
			// before the failure.
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
			request.setEntity(new StringEntity(ss, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxSavePwdResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}		
		return result;
	}

	/**
	 * Asks the server to send a verification code for the given phone and identity data; the
	 * result code is returned and any error text is written to res.err.
	 */
	public int TboxGetIdentityCode(String cp, String im, String name, String id, String vin, String t, GetIdentityCodeInfo res)
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/register/user/TboxGetIdentityCode");    			
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		JSONObject param = new JSONObject();
		try {
			param.put("cp", cp);
			param.put("im", im);		
			param.put("t", t);
			param.put("name", name);
			param.put("id", id);
			param.put("vin", vin);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
			request.setEntity(new StringEntity(ss, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxGetIdentityCodeResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					res.err = rans.getString("Err");		
				}
				else
				{
					res.err = rans.getString("err");
				}	    		
	    	} 
	    	// Returns straight from the try block; the later return is reached only after the
	    	// catch block sets -1.
	    	return result;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			res.err=NETERROR;
			result=-1;
		}
		return result;
	}
	
	
	/**
	 * Static, so it can run without an instance; it builds its own short-lived client with
	 * 5-second timeouts instead of using the shared one, and reads the static BaseURI.
	 */
	public static  int TboxPushReg(String cp, String uid, String im, String cid, int type, String t, GetResultInfo err)
	{
		int result=-1;
		// A new client per call lets this method be static and keeps its shorter timeouts separate
		// from the 25-second shared client.
		DefaultHttpClient myclient = new DefaultHttpClient();  
        myclient.getParams().setParameter("http.connection.timeout", 5000);
        myclient.getParams().setParameter("http.socket.timeout", 5000);
		HttpPost request = new HttpPost(BaseURI + "/register/Vehicle/TboxPushReg");    			
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		JSONObject param = new JSONObject();
		try {
			param.put("cp", cp);
			param.put("uid", uid);
			param.put("im", im);
			param.put("cid", cid);
			param.put("t", t);
			param.put("type", type);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
			request.setEntity(new StringEntity(ss, "UTF-8"));
			HttpResponse response = myclient.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxPushRegResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	} 
	    	return result;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		finally
		{
			// Runs on every path, including the return inside the try, so each call's private
			// client releases its connections.
			myclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	
	/**
	 * Posts the credentials unsigned. On result 0 it copies the profile into loginInfo, builds
	 * sPublicKey from the returned "pk", takes the first Authorization header as Token and sets
	 * logined. If any of these steps throws, the login returns -1 with NETERROR and Token and
	 * logined stay as they were.
	 */
	public int TboxLogin(String cp, String im, String pw, String pk, String t, GetTBoxLoginInfo loginInfo) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/user/login");    			
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		JSONObject param = new JSONObject();
		try {
			param.put("cp", cp);
			param.put("im", im);
			param.put("pw", pw);
			param.put("pk", pk);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
			request.setEntity(new StringEntity(ss, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
			JSONObject rans = new JSONObject(rev);
			result = rans.getInt("TboxLoginResult");
			if (result!=0)
			{
				if (rans.isNull("err"))
				{
					loginInfo.err = rans.getString("Err");		
				}
				else
				{
					loginInfo.err = rans.getString("err");
				}	    		
			}
			else
			{
				// getString throws when any of these keys is missing, so a success reply without a
				// full profile is reported as a network error.
				loginInfo.vIn =rans.getString("vin"); 
				loginInfo.num =rans.getString("num"); 
				loginInfo.cp =rans.getString("cp");
				loginInfo.name =rans.getString("name");
				loginInfo.id =rans.getString("id");
				loginInfo.nickname =rans.getString("nm");
				loginInfo.im =rans.getString("im"); 
				loginInfo.email =rans.getString("email");
				loginInfo.pk =rans.getString("pk"); 
				loginInfo.p =rans.getString("p"); 
				loginInfo.mp =rans.getString("mp"); 
				// If the reply carries no Authorization header the array is empty, h[0] throws,
				// and the login is reported as failed.
				Header[] h = response.getHeaders(TokenHeader);
				// The modulus comes from the "pk" string and the exponent is passed as the hex
				// string "10001" with radix 16; every later verfifysign call uses this key.
				sPublicKey = RsaUtil.loadPublicKey(loginInfo.pk, "10001", 16);
				// Set only after the public key loaded, so a key that cannot be parsed leaves the
				// previous token in place.
				Token=h[0].getValue();	
				logined = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			loginInfo.err=NETERROR;
			result=-1;
		}	
		return result;
	}
	
	/**
	 * Signs the UTF-8 bytes of the request JSON with SHA1WithRSA and cPrivateKey, then sends
	 * {"content": original text, "signature": hex string} instead of the bare JSON. The server can
	 * therefore read the same text it checks.
	 */
	private String sign(String content) throws UnsupportedEncodingException, Exception
	{		
		byte[] sign = SignatureUtil.signature(content.getBytes("UTF-8"), cPrivateKey, "SHA1WithRSA");
    	JSONObject json = new JSONObject();
		json.put("content", content);
		// The signature bytes are hex-encoded so they can travel as a JSON string; verfifysign
		// reverses this with hexStringToBytes.
		json.put("signature", NumberStringUtil.bytesToHexString(sign));
		return json.toString();
	}
	
	/**
	 * Parses a reply of the form {"content": ..., "signature": ...}, keeps the content in Body and
	 * checks the signature over its UTF-8 bytes with sPublicKey. Returns true only when the check
	 * passes; a failed check or a reply that cannot be parsed asks the listener to log in again.
	 */
	private boolean verfifysign(String content) throws UnsupportedEncodingException, Exception
	{
		boolean result = false;
		try
		{
			JSONObject json = new JSONObject(content);
			// Body is written before the signature is checked, so it holds the content even when
			// verification fails; callers only read it after a true result.
			Body = json.getString("content");
			String sign = json.getString("signature");
	    	// sPublicKey comes from TboxLogin; a reply checked before any login has no key to
	    	// verify with.
	    	result =  SignatureUtil.signVerified(Body.getBytes("UTF-8"), NumberStringUtil.hexStringToBytes(sign), sPublicKey, "SHA1WithRSA");
	    	// A wrong signature is not thrown as an error: the method only notifies the listener
	    	// and returns false, so the caller skips the body.
	    	if (result==false) {
	    		if (mMyListener!=null) {
	    			mMyListener.retrylogin();
	    		}
	    	}
		}
		catch (JSONException e){
			e.printStackTrace();
			// Malformed reply JSON also triggers a re-login request, here without the null check
			// on the listener used above.
			mMyListener.retrylogin();
			result=false;
		}
		return result;
	}
	
	/**
	 * Signed, token-carrying request to move the account to a new phone number. The result comes
	 * from the outer reply; the reply is also verified, but its body is only parsed, not read.
	 */
	public int TboxChangeCellphone(String vin, String num, String name, String id, String ncp, String nim, String code, String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/user/TboxChangeCellphone");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("vin", vin);
			param.put("num", num);
			param.put("name", name);
			param.put("id", id);
			param.put("ncp", ncp);
			param.put("nim", nim);
			param.put("code", code);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	// From here on the request body is the signed wrapper produced by sign, not the bare
	    	// JSON.
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	// This result key has no "Result" suffix, unlike most other calls.
	    	result =  rans.getInt("TboxChangeCellphone");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}	 
	    	// A failed verification asks the listener to log in again but does not change the
	    	// returned result.
	    	if(verfifysign(rev)) {
	    		JSONObject obj = new JSONObject(Body);
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}	
		return result;
	}

	/**
	 * Signed, token-carrying request that starts a phone change; only the result code and error
	 * text are taken from the reply, which is not signature-checked here.
	 */
	public int TboxChangePhone(String cp, String vin, String name, String id, String im, String type, String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/user/TboxChangePhone");    			
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("cp", cp);
			param.put("vin", vin);
			param.put("name", name);
			param.put("type", type);
			param.put("id", id);
			param.put("im", im);			
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxChangePhoneResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	} 

		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}		
		return result;
	}	
	
	/**
	 * Signed request that completes a phone change with the received code; like TboxChangePhone it
	 * reads only the result code and error text and does not verify the reply.
	 */
	public int TboxChangePhoneConfirm(String cp, String vin, String name,   String id, String im, String code,  String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/user/TboxChangePhoneConfirm");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("cp", cp);	
			param.put("vin", vin);
			param.put("name", name);
			param.put("code", code);
			param.put("id", id);
			param.put("im", im);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxChangePhoneConfirmResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	} 

		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}	
		return result;
	}

	/**
	 * Signed request to unbind the vehicle for the given phone; the reply is read for its result
	 * and error only.
	 */
	public int TboxUnownerUnbound(String cp, String vin, String im,  String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/user/TboxUnownerUnbound");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("cp", cp);
			param.put("vin", vin);
			param.put("im", im);	
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxUnownerUnboundResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}

	/**
	 * Signed request to change the password from opw to npw; the reply is verified after the
	 * result is read, and a failed check only triggers the listener's re-login.
	 */
	public int TboxUpdatePwd(String opw, String npw, String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/user/TboxUpdatePwd");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);	
		JSONObject param = new JSONObject();
		try {
			param.put("opw", opw);
			param.put("npw", npw);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxUpdatePwdResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}		
	    	if (verfifysign(rev))
	    	{
	    		JSONObject obj = new JSONObject(Body);
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}
	
	/**
	 * Posts to a /register/ path yet still sends the token. logined is cleared as soon as the
	 * reply parses, whatever its result code, but Token itself is left unchanged.
	 */
	public int TboxLogout(String cp, String im, String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/register/user/TboxLogout");  
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("cp", cp);
			param.put("im", im);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
			err.err=NETERROR;
			// Unlike most calls, a failure while building the request aborts here with NETERROR
			// instead of sending a partial body.
			return -1;
		}
		try
		{ 			
	    	String ss = param.toString();
			request.setEntity(new StringEntity(ss, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxLogoutResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}  
	    	// Reached for any parsed reply, including a nonzero result, because it sits after the
	    	// error branch rather than inside a success branch.
	    	logined=false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}

	/**
	 * Unsigned password reset using a verification code, for users who are not logged in; no token
	 * header is added.
	 */
	public int TboxResetPwd(String cp,  String im,  String npw ,String code,  String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/register/user/TboxResetPwd");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		JSONObject param = new JSONObject();
		try {
			param.put("cp", cp);
			param.put("im", im);
			param.put("npw", npw);
			param.put("code", code);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
			request.setEntity(new StringEntity(ss, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxResetPwdResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}


	/**
	 * Signed update of profile fields; the reply is verified after the result is read, but the
	 * verified body is not used.
	 */
	public int TboxUserUpdate(String num,  String nm, String email,  String p, String n, String id ,String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/user/TboxUserUpdate");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("num", num);
			param.put("nm", nm);
			param.put("email", email);
			param.put("p", p);
			param.put("n", n);
			param.put("id", id);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxUserUpdateResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}	
	    	if(verfifysign(rev)) {
	    		JSONObject obj = new JSONObject(Body);
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}

	/**
	 * Pattern shared by the vehicle commands below: a signed request with a sequence number, the
	 * result and error read from the outer reply, then, if the signature verifies, the inner body
	 * unpacked into err by TboxUnpackResult. Any exception, including a malformed body, returns -1
	 * with NETERROR.
	 */
	public int TboxGetStatus(int seq,  String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxGetStatus");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("seq", seq);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxGetStatusResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}
	    	// The body is unpacked even when the result is nonzero, so err can hold both an error
	    	// text and fields from the body.
	    	if (verfifysign(rev))
	    	{
	    		JSONObject obj = new JSONObject(Body);
	    		// TboxUnpackResult's own return value is ignored; a nonzero status shows up as
	    		// err.cmd == ERROR instead.
	    		TboxUnpackResult(obj,err);
	    	}
		}
		catch (Exception e)
		{
			err.err =e.getMessage();
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}		
		return result;
	}
	
	/**
	 * Sends the lock or unlock mode m with the sequence number and unpacks the verified reply
	 * through the same path as TboxGetStatus.
	 */
	public int TboxLockOrUnlock(int seq, byte m, String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxLockOrUnlock");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("seq", seq);
			// The byte is stored as a JSON number, so a negative byte value goes out as a negative
			// number.
			param.put("m", m);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
			    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxLockOrUnlockResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}
	    	if (verfifysign(rev))
	    	{
	    		JSONObject obj = new JSONObject(Body);
	    		TboxUnpackResult(obj,err);
	    	}						
		}
		catch (Exception e)
		{
			err.err =e.getMessage();
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}	
	/**
	 * Same signed request and unpack flow as TboxLockOrUnlock, with its mode byte m sent to the
	 * window endpoint.
	 */
	public int TboxOpenWindows(int seq,  byte m, String  t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxOpenWindows");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("seq", seq);
			param.put("m", m);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxOpenWindowsResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}
	    	if (verfifysign(rev))
	    	{
	    		JSONObject obj = new JSONObject(Body);
	    		TboxUnpackResult(obj,err);
	    	}						
		}
		catch (Exception e)
		{
			err.err =e.getMessage();
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}
	/**
	 * Sends the cmd and st bytes to the lamp endpoint and unpacks the verified reply into err.
	 */
	public int TboxOpenViechleLamp(int seq,  byte cmd, byte st, String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxOpenViechleLamp");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("seq", seq);
			param.put("cmd", cmd);
			param.put("st", st);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxOpenViechleLampResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	} 
	    	if (verfifysign(rev))
	    	{
	    		JSONObject obj = new JSONObject(Body);
	    		TboxUnpackResult(obj,err);
	    	}						
		}
		catch (Exception e)
		{
			err.err =e.getMessage();
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}
	/**
	 * Sends the ft and sp bytes to the find-vehicle endpoint; the reply handling is the same as
	 * TboxGetStatus.
	 */
	public int TboxFindViechle(int seq, byte ft, byte sp,  String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxFindViechle");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("seq", seq);
			param.put("ft", ft);
			param.put("sp", sp);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxFindViechleResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}
	    	if (verfifysign(rev))
	    	{
	    		JSONObject obj = new JSONObject(Body);
	    		TboxUnpackResult(obj,err);
	    	}						
		}
		catch (Exception e)
		{
			err.err=NETERROR;
			e.printStackTrace();
			result=-1;
		}
		return result;		
	}
	
	/**
	 * Sends only the sequence number to the find-vehicle-done endpoint and unpacks the verified
	 * reply.
	 */
	public int TboxFindViechleDone(int seq, String  t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxFindViechleDone");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("seq", seq);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxFindViechleDoneResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}
	    	if (verfifysign(rev))
	    	{
	    		JSONObject obj = new JSONObject(Body);
	    		TboxUnpackResult(obj,err);
	    	}						
		}
		catch (Exception e)
		{
			err.err=NETERROR;
			e.printStackTrace();
			result=-1;
		}
		return result;	
	}
	/**
	 * Sends five settings bytes with the sequence number and unpacks the verified reply the same
	 * way as the other vehicle commands.
	 */
	public int TboxOpenAirCondition(int seq, byte m, byte g, byte hg, byte cy, byte delay, String  t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxOpenAirCondition");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("seq", seq);
			param.put("m", m);
			param.put("g", g);
			param.put("hg", hg);
			param.put("cy", cy);
			param.put("delay", delay);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxOpenAirConditionResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}
	    	if (verfifysign(rev))
	    	{
	    		JSONObject obj = new JSONObject(Body);
	    		TboxUnpackResult(obj,err);
	    	}						
		}
		catch (Exception e)
		{
			
			err.err=NETERROR;
			e.printStackTrace();
			result=-1;
		}
		return result;	
	}
	
	/**
	 * Sequence-only request to the air-condition close endpoint, handled like TboxFindViechleDone.
	 */
	public int TboxCloseAirCondition(int seq, String  t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxCloseAirCondition");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("seq", seq);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
	    	String ss = param.toString();
	    	String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
	    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	JSONObject rans = new JSONObject(rev);
	    	result =  rans.getInt("TboxCloseAirConditionResult");
	    	if (result!=0)
	    	{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");		
				}
				else
				{
					err.err = rans.getString("err");
				}	    		
	    	}
	    	if (verfifysign(rev))
	    	{
	    		JSONObject obj = new JSONObject(Body);
	    		TboxUnpackResult(obj,err);
	    	}						
		}
		catch (Exception e)
		{
			
			err.err=NETERROR;
			e.printStackTrace();
			result=-1;
		}
		return result;	
	}

		/**
		 * Unlike the commands above, the error text is read from the verified inner body, not the
		 * outer reply, and the body is unpacked only when the result is 0.
		 */
		public int TboxEnquiryCommad(int seq, String  t, GetResultInfo err) throws IOException
		{
			int result=-1;
			HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxEnquiryCommad");
			request.addHeader("Content-Type", "application/json");
			request.addHeader("charset", "UTF-8");
			request.addHeader(TokenHeader, Token);
			JSONObject param = new JSONObject();
			try {
				param.put("seq", seq);
				param.put("t", t);
			} catch (JSONException f) {
				f.printStackTrace();
			}
			try
			{
		    	String ss = param.toString();
		    	String temp = sign(ss);
				request.setEntity(new StringEntity(temp, "UTF-8"));
				HttpResponse response = client.execute(request);
		    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
		    	JSONObject rans = new JSONObject(rev);
		    	result =  rans.getInt("TboxEnquiryCommadResul");
		    	// If verification fails, a nonzero result comes back with err.err left untouched.
		    	if (verfifysign(rev))
		    	{
		    		JSONObject obj = new JSONObject(Body);
		    		// Error or data, never both: the inner body is either searched for err/Err or
		    		// passed to TboxUnpackResult.
		    		if (result!=0)
		    		{
						if (obj.isNull("err"))
						{
							err.err = obj.getString("Err");		
						}
						else
						{
							err.err = obj.getString("err");
						}	    		
		    		}
		    		else
		    		{
		    			TboxUnpackResult(obj,err);
		    		}
		    	}						
			}
			catch (Exception e)
			{
				err.err=NETERROR;
				e.printStackTrace();
				result=-1;
			}
			return result;	
		}

			/**
			 * Reads the error from the verified inner body like TboxEnquiryCommad, but on success
			 * takes only "lat" and "lon" as strings and stores them in err.lat and err.lng.
			 */
			public int TboxLocationSlis(int seq, String  t, GetResultInfo err) throws IOException
			{
				int result=-1;
				HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxLocationSlis");
				request.addHeader("Content-Type", "application/json");
				request.addHeader("charset", "UTF-8");
				request.addHeader(TokenHeader, Token);
				JSONObject param = new JSONObject();
				try {
					param.put("seq", seq);
					param.put("t", t);
				} catch (JSONException f) {
					f.printStackTrace();
				}
				try
				{
			    	String ss = param.toString();
			    	String temp = sign(ss);
					request.setEntity(new StringEntity(temp, "UTF-8"));
					HttpResponse response = client.execute(request);
			    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
			    	JSONObject rans = new JSONObject(rev);
			    	result =  rans.getInt("TboxLocationSlisResult");
			    	if (verfifysign(rev))
			    	{
			    		JSONObject obj = new JSONObject(Body);
			    		if (result!=0)
			    		{
							if (obj.isNull("err"))
							{
								err.err = obj.getString("Err");		
							}
							else
							{
								err.err = obj.getString("err");
							}	    		
			    		}
			    		else
			    		{
			    			// The string is parsed as a double and truncated toward zero, so
			    			// "31.98" becomes 31 and "-0.5" becomes 0; any fraction is lost.
			    			err.lat = (int)Double.parseDouble(obj.getString("lat"));		    			
			    			err.lng = (int)Double.parseDouble(obj.getString("lon"));		    			
			    		}
			    	}						
				}
				catch (Exception e)
				{
					err.err=NETERROR;
					e.printStackTrace();
					result=-1;
				}
				return result;	
			}
			/**
			 * Reads the result and error from the outer reply and verifies the reply only when the
			 * result is 0, then copies four traffic figures as strings into err.
			 */
			public int TboxBalanceTraffic(int seq, String  t, GetResultInfo err) throws IOException
			{
				int result=-1;
				HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxBalanceTraffic");
				request.addHeader("Content-Type", "application/json");
				request.addHeader("charset", "UTF-8");
				request.addHeader(TokenHeader, Token);
				JSONObject param = new JSONObject();
				try {
					param.put("seq", seq);
					param.put("t", t);
				} catch (JSONException f) {
					f.printStackTrace();
				}
				try
				{
			    	String ss = param.toString();
			    	String temp = sign(ss);
					request.setEntity(new StringEntity(temp, "UTF-8"));
					HttpResponse response = client.execute(request);
			    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
			    	JSONObject rans = new JSONObject(rev);
			    	result =  rans.getInt("TboxBalanceTrafficResult");
			    	if (result!=0)
			    	{
						if (rans.isNull("err"))
						{
							err.err = rans.getString("Err");		
						}
						else
						{
							err.err = rans.getString("err");
						}	    		
			    	}
			    	else 
			    	{			    		
			    		// On a failed check the string fields keep their previous values, or "0"
			    		// on a new holder, while 0 is still returned.
			    		if (verfifysign(rev))
			    		{
			    			JSONObject obj = new JSONObject(Body);
			    			err.total= obj.getString("total");
			    			err.balance=obj.getString("balance");
			    			err.left=obj.getString("left");
			    			// The reply key is "used" but the holder field is named userd.
			    			err.userd=obj.getString("used");
			    		}			    		
			    	}
				}
				catch (Exception e)
				{
					err.err=NETERROR;
					e.printStackTrace();
					result=-1;
				}
				return result;	
			}
	
	
			/**
			 * Sequence-only signed request to the GPS endpoint, handled like TboxGetStatus.
			 */
			public int TboxEnquiryGPS(int seq, String  t, GetResultInfo err) throws IOException
			{
				int result=-1;
				HttpPost request = new HttpPost(BaseURI + "/rest/Vehicle/TboxEnquiryGPS");
				request.addHeader("Content-Type", "application/json");
				request.addHeader("charset", "UTF-8");
				request.addHeader(TokenHeader, Token);
				JSONObject param = new JSONObject();
				try {
					param.put("seq", seq);
					param.put("t", t);
				} catch (JSONException f) {
					f.printStackTrace();
				}
				try
				{
			    	String ss = param.toString();
			    	String temp = sign(ss);
					request.setEntity(new StringEntity(temp, "UTF-8"));
					HttpResponse response = client.execute(request);
			    	String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
			    	JSONObject rans = new JSONObject(rev);
			    	result =  rans.getInt("TboxEnquiryGPSResult");
			    	if (result!=0)
			    	{
						if (rans.isNull("err"))
						{
							err.err = rans.getString("Err");		
						}
						else
						{
							err.err = rans.getString("err");
						}	    		
			    	}
			    	if (verfifysign(rev))
			    	{
			    		JSONObject obj = new JSONObject(Body);
			    		TboxUnpackResult(obj,err);
			    	}						
				}
				catch (Exception e)
				{
					err.err=NETERROR;
					e.printStackTrace();
					result=-1;
				}
				return result;	
			}

	/**
	 * Signed request whose verified body carries an "alarms" string; JasonUserLib converts it into
	 * entries appended to the caller's list.
	 */
	public int TboxGetAlarms(String t, List<TboxAlarmInfo> alarmInfo, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/rest/Alarm/TboxGetAlarms");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		request.addHeader(TokenHeader, Token);
		JSONObject param = new JSONObject();
		try {
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
			String ss = param.toString();
			String temp = sign(ss);
			request.setEntity(new StringEntity(temp, "UTF-8"));
			HttpResponse response = client.execute(request);
			String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
			JSONObject rans = new JSONObject(rev);
			result =  rans.getInt("TboxGetAlarmsResult");
			if (result!=0)
			{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");
				}
				else
				{
					err.err = rans.getString("err");
				}
			}
			if(verfifysign(rev)) {
				// The body is read even when the result is nonzero, so a failing reply without
				// "alarms" throws and turns the result into -1 with NETERROR.
				String alarms = new JSONObject(Body).getString("alarms");
				JasonUserLib.JsonToDataArrayList(alarms, alarmInfo);
			}
		}
		catch (Exception e)
		{
			err.err=NETERROR;
			e.printStackTrace();
			result=-1;
		}
		return result;
	}

	/**
	 * Unsigned, token-free binding request under the /product/test/ path; returns UserBindResult
	 * and the server's error text on failure.
	 */
	public int UserBind(String vin, String imei, String cellPhone, String sn, String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/product/test/UserBind");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		JSONObject param = new JSONObject();
		try {
			param.put("vin", vin);
			param.put("imei", imei);
			param.put("cellPhone", cellPhone);
			param.put("sn",sn);
			param.put("t",t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
			String ss = param.toString();
			request.setEntity(new StringEntity(ss, "UTF-8"));
			HttpResponse response = client.execute(request);
			String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
			JSONObject rans = new JSONObject(rev);
			result =  rans.getInt("UserBindResult");
			if (result!=0)
			{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");
				}
				else
				{
					err.err = rans.getString("err");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}

	/**
	 * Counterpart of UserBind with the same fields, posting to the unbind endpoint and reading
	 * UserUnbundResult.
	 */
	public int UserUnbund(String vin, String imei, String cellPhone, String sn, String t, GetResultInfo err) throws IOException
	{
		int result=-1;
		HttpPost request = new HttpPost(BaseURI + "/product/test/UserUnbund");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		JSONObject param = new JSONObject();
		try {
			param.put("vin", vin);
			param.put("imei", imei);
			param.put("cellPhone", cellPhone);
			param.put("sn",sn);
			param.put("t", t);
		} catch (JSONException f) {
			f.printStackTrace();
		}
		try
		{
			String ss = param.toString();
			request.setEntity(new StringEntity(ss, "UTF-8"));
			HttpResponse response = client.execute(request);
			String rev = EntityUtils.toString(response.getEntity(), "UTF-8");
			JSONObject rans = new JSONObject(rev);
			result =  rans.getInt("UserUnbundResult");
			if (result!=0)
			{
				if (rans.isNull("err"))
				{
					err.err = rans.getString("Err");
				}
				else
				{
					err.err = rans.getString("err");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			err.err=NETERROR;
			result=-1;
		}
		return result;
	}

	
	/**
	 * Forwards straight to the listener; the listener passed to the constructor must not be null.
	 */
	public void retryLogin()
	{
		mMyListener.retrylogin();
	}
	/**
	 * Tells the listener to refresh every view, tagged "all", with the given object.
	 */
	public void refreshAll(Object obj)
	{
		mMyListener.refreshActivity(true,"all",obj);
	}
	
	/**
	 * Tells the listener to refresh with the "lamp" tag and the status value s, which is boxed as
	 * an Integer.
	 */
	public void setLampStatus(final int s)
	{
		mMyListener.refreshActivity(true,"lamp",s);	
	}
	
	/**
	 * Maps a verified reply body into info. Returns 0 when a "cmd" key is present and -1
	 * otherwise; a nonzero "status" also returns -1 early after setting info.cmd to ERROR,
	 * skipping alarm, data blocks and texts. Missing optional keys leave the old values in info,
	 * except msg, which is reset to "".
	 */
	public int TboxUnpackResult(JSONObject obj,GetResultInfo info) throws JSONException
	{
		int result=-1;
		if (!obj.isNull("cmd"))
		{
			// The value is cast to short and widened back to int, so values from 0x8000 to 0xFFFF
			// become negative: 41121 becomes 41121 - 65536 = -24415.
			info.cmd=(short)obj.getInt("cmd");
 			if (!obj.isNull("appseq"))
 			{
 				info.appseq=obj.getInt("appseq");
 			}
 			if (!obj.isNull("status"))
 			{
 				info.status = obj.getInt("status");
 				// When the command failed, info still carries the cmd and appseq read above, but
 				// cmd is then overwritten with ERROR.
 				if (info.status!=0)
 				{
 					info.cmd=ERROR;
 					return result;
 				}
 			}
 			if (!obj.isNull("alarm"))
 			{
 				info.alarm = obj.getInt("alarm");
 			}
			// Reads db1, db2, ... in order and stops at the first missing key, so db3 is ignored
			// when db2 is absent.
			for (int m=1;m<=10;m++)
			{
				if (!obj.isNull("db"+m))
				{
					// Keeps only the low 8 bits: 300 is stored as 44 and -1 as 255, so each slot
					// holds 0 to 255.
					info.dbblock[m-1] = 0xFF&obj.getInt("db"+m);
				}
				else
				{
					break;
				}
			}
			// Both sides went through the same short cast, so a reply cmd of 41121 (0xA0A1) gives
			// -24415 on each side and matches.
			if (info.cmd==(short)0xA0A1)
			{
				if (!obj.isNull("lat"))
					info.lat=obj.getInt("lat");
				if (!obj.isNull("lng"))
					info.lng=obj.getInt("lng");
				if (!obj.isNull("station"))
					info.station = obj.getInt("station"); 
				if (!obj.isNull("block"))
					info.block=obj.getInt("block");
			}
			if (!obj.isNull("title"))
			{
				info.title=obj.getString("title");
			}
			if (!obj.isNull("description"))
			{
				info.msg = obj.getString("description");
				
			}
			else
			{
				// An absent description clears msg, so text from an earlier reply does not linger;
				// title has no such reset.
				info.msg="";
			}			
			// Success is only reported after every present key has parsed; a value of the wrong
			// type throws JSONException to the caller.
			result=0;			
		}			
		return result;
	}
	/**
	 * Parses a pushed message string into info. Unlike TboxUnpackResult, "cmd", "alarm" and
	 * "appseq" are required, and so is the location group when cmd matches. After a successful
	 * parse, an alarm value of 1 or more is passed to the listener's showarning.
	 */
	public  int TboxUnpackageMessage(String content, GetResultInfo info) throws IOException
	{
		int rst=0;
		JSONObject obj = new JSONObject();
		try 
		{
			obj = new JSONObject(content);
			// Same short cast as TboxUnpackResult, so 0xA0A1 compares as -24415 below.
			info.cmd= (short)obj.getInt("cmd");
			info.alarm=obj.getInt("alarm");
			info.appseq=obj.getInt("appseq");
			if (!obj.isNull("timestamp"))
			{
				info.timestamp=obj.getLong("timestamp");  					
			}
			for (int m=1;m<=10;m++)
			{
				if (!obj.isNull("db"+m))
				{
					info.dbblock[m-1] = 0xFF&obj.getInt("db"+m);
				}
				else
				{
					break;
				}
			}
			if (info.cmd==(short)0xA0A1)
			{
				// These four keys are required here; a message with this cmd and no "lat" fails
				// the whole parse with -1.
				info.lat=obj.getInt("lat");
				info.lng=obj.getInt("lng");
				info.station = obj.getInt("station"); 
				info.block=obj.getInt("block");
			}
			if (!obj.isNull("title"))
			{
				info.title=obj.getString("title");
			}
			if (!obj.isNull("description"))
				info.msg = obj.getString("description");
			rst=0;
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure returns before the alarm check, so a malformed message never reaches
			// showarning, but fields set before the failure stay in info.
			rst=-1;
			return rst;
		}        		
		// The alarm value was read from this message, so an alarm of 0 or less only fills info
		// without notifying the listener.
		if (info.alarm>=1)
		{
			mMyListener.showarning(info);
		}
		return rst;
	}
	
	
	/**
	 * Forwards the notice type and text to the listener without changes.
	 */
	public void shownotice(String type,String info)
	{
		mMyListener.shownotice(type, info);
	}
	
	/**
	 * Reads the line number and device id from the telephony service, storing them in
	 * NativePhoneNumber and Imei, and returns the device id. It returns "" without touching either
	 * field when the service is unavailable.
	 */
	public static String ReadIME() {
		String target=null;
		// context must already be set; the constructor assigns it just before calling this method.
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing service returns "" rather than null, while a present one may still return a
		// null device id.
		if (tm==null)
			return "";
		else
		{
			if (tm.getLine1Number()==null||tm.getLine1Number().equals(""))
			{
				NativePhoneNumber = "";
			}
			else
			{
				// Only a leading "+86" is removed: "+86123" becomes "123", while "0086123" is kept
				// as it is.
				NativePhoneNumber = tm.getLine1Number().replaceFirst("^\\+86", "");
			}
			// Imei and the returned value come from two separate getDeviceId calls.
			Imei=tm.getDeviceId();
			target = tm.getDeviceId();
		}	
		return target;
	}

	public static String getMobileModel()
	{
		return Build.MODEL;
	}
	public static String getMobileBrand()
	{
		return Build.BRAND;
	}
	
	public static String getPhoneNumber()
	{
		return NativePhoneNumber;
	}

	public static String getImei()
	{
		return Imei;
	}


	/**
	 * Formats the current time with a 24-hour clock in the device's default time zone, for example
	 * "2000-01-02 13:04:05".
	 */
	public static String getNowDateTime()
	{
		Date dt = new Date();
		SimpleDateFormat ft=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String d = ft.format(dt);
		return d;
	}
	
	// Sequence number from the current time in tenths of a second, truncated to 32 bits
	public static int getSequence()
	{
		Date dt = new Date();
		// 1,000,000 ms gives 10,000; once the tenths count passes 0x7FFFFFFF the int cast makes
		// the sequence negative, and past 0xFFFFFFFF it wraps back around.
		long t = dt.getTime()/100 & 0xFFFFFFFFL; 
		return (int)t;		
	}
	
	/**
	 * t is read as milliseconds since the epoch, so 0 gives the epoch instant and 1000 one second
	 * later.
	 */
	public static Date uToDate(long t)
	{
		Date dt = new Date();
		dt.setTime(t);
		return dt;
	}

}
