/*
 * Converts a login response, given as a JSON string, into BPLoginResultInfo, either returned bare
 * or wrapped in a BPLoginResult. Every parser reads the "result" field first and fills the info
 * object only when it equals "1". On that path 25 fields are read with getString, which throws
 * when a key is absent, so a reply missing any one of them is handled like unreadable text. Any
 * exception is printed and turns the whole return value into null, never a half-filled object. The
 * three methods copy the same fields in the same order, and the QQ variant also picks up an
 * optional password.
 */
package com.bp.sdkplatform.util;

import com.bp.sdkplatform.login.BPLoginResult;
import com.bp.sdkplatform.login.BPLoginResultInfo;

import org.json.JSONObject;

/**
 *json解析器
 */
public class BPJsonParser {

	/**
	 * Returns the filled info only for a successful login; a "result" other than "1" and a parse
	 * or missing-field error both give null, so callers cannot tell the two apart. For example
	 * {"result":"0"} yields null, and so does a success reply that lacks "gameIcon".
	 */
	public static BPLoginResultInfo parseNormalLoginResuult(String jsonStr) {
		BPLoginResultInfo loginResultInfo=null;
		try {
			JSONObject data = new JSONObject(jsonStr);
			
			//result 为 0 登陆失败，为1登陆成功
			String result = data.getString("result");
			
			if ("1".equalsIgnoreCase(result)) {
				// All of these keys are mandatory here: the first absent one throws out of the try
				// block before the info object is even created.
				String uid = data.getString("uid");
				String username = data.getString("username");
				String qqweibo = data.getString("qqweibo");
				String sinaweibo = data.getString("sinaweibo");
				String qqAccount = data.getString("qqAccount");
				String newUser = data.getString("newUser");
				String nickname = data.getString("nickname");
				String image = data.getString("image");
				String sex = data.getString("sex");
				String birthday = data.getString("birthday");
				String signature = data.getString("signature");
				String token = data.getString("token");
				String province = data.getString("province");
				String city = data.getString("city");
				String email = data.getString("email");
				String qq_nickname = data.getString("qq_nickname");
				String sina_nickname = data.getString("sina_nickname");
				String qa_nickname = data.getString("qa_nickname");
				String time=data.getString("time");
				String cmsmid=data.getString("cmsmid");
				String gameId=data.getString("gameId");
				String csPhone=data.getString("csPhone");
				String customer_service_id=data.getString("customer_service_id");
				String gameName=data.getString("gameName");
				String gameIcon=data.getString("gameIcon");
				// The object is built only after every field has been read, so the success path
				// either fully populates it or never reaches this line.
				loginResultInfo=new BPLoginResultInfo();
				loginResultInfo.setResult(result);
				loginResultInfo.setUid(uid);
				loginResultInfo.setUsername(username);
				loginResultInfo.setQqweibo(qqweibo);
				loginResultInfo.setSinaweibo(sinaweibo);
				loginResultInfo.setQqAccount(qqAccount);
				loginResultInfo.setNewUser(newUser);
				loginResultInfo.setNickname(nickname);
				loginResultInfo.setImage(image);
				loginResultInfo.setSex(sex);
				loginResultInfo.setBirthday(birthday);
				loginResultInfo.setSignature(signature);
				loginResultInfo.setToken(token);
				loginResultInfo.setProvince(province);
				loginResultInfo.setCity(city);
				loginResultInfo.setEmail(email);
				loginResultInfo.setQqNickname(qq_nickname);
				loginResultInfo.setSinaNickname(sina_nickname);
				loginResultInfo.setQaNickname(qa_nickname);
				loginResultInfo.setTime(time);
				loginResultInfo.setCmsmid(cmsmid);
				loginResultInfo.setGameId(gameId);
				loginResultInfo.setCsPhone(csPhone);
				loginResultInfo.setCustomerServiceId(customer_service_id);
				loginResultInfo.setGameName(gameName);
				loginResultInfo.setGameIcon(gameIcon);
			}
			
		} catch (Exception e) {
			// Forces null on any error, including one raised after the object was created, so
			// callers never see a partly filled result.
			e.printStackTrace();
			loginResultInfo=null;
		}
		return loginResultInfo;
	
	
		
	}

	/**
	 * @Title: parseSinaLoginResult 
	 * @Description: 解析新浪微盒登录之后的数据
	 * @param content
	 * @return BPLoginResult 返回类型
	 */
	public static BPLoginResult parseSinaLoginResult(String content) {
		 BPLoginResult result = null;
		 
		 BPLoginResultInfo reInfo = null;
			try {
				 // The wrapper is created before parsing so the server's code can be recorded even
				 // when the login failed; only a thrown exception makes the method return null.
				 result = new BPLoginResult();
				JSONObject data = new JSONObject(content);
				String resultCode = data.getString("result");	//1 或者 0  ( 1登陆成功 ， 0 登陆失败)
				// Stored before checking success: a reply of {"result":"0"} returns a
				// BPLoginResult holding "0" and no info object, unlike parseNormalLoginResuult,
				// which returns null for it.
				result.setResult(resultCode);
				if ("1".equalsIgnoreCase(resultCode)) {
					// Same mandatory field list as the normal parser; any absent key aborts the
					// whole parse.
					String uid = data.getString("uid");
					String username = data.getString("username");
					String qqweibo = data.getString("qqweibo");
					String sinaweibo = data.getString("sinaweibo");
					String qqAccount = data.getString("qqAccount");
					String newUser = data.getString("newUser");
					String nickname = data.getString("nickname");
					String image = data.getString("image");
					String sex = data.getString("sex");
					String birthday = data.getString("birthday");
					String signature = data.getString("signature");
					String token = data.getString("token");
					String province = data.getString("province");
					String city = data.getString("city");
					String email = data.getString("email");
					String qq_nickname = data.getString("qq_nickname");
					String sina_nickname = data.getString("sina_nickname");
					String qa_nickname = data.getString("qa_nickname");
					String time=data.getString("time");
					String cmsmid=data.getString("cmsmid");
					String gameId=data.getString("gameId");
					String csPhone=data.getString("csPhone");
					String customer_service_id=data.getString("customer_service_id");
					String gameName=data.getString("gameName");
					String gameIcon=data.getString("gameIcon");
					reInfo = new BPLoginResultInfo();
					reInfo.setResult(resultCode);
					reInfo.setUid(uid);
					reInfo.setUsername(username);
					reInfo.setQqweibo(qqweibo);
					reInfo.setSinaweibo(sinaweibo);
					reInfo.setQqAccount(qqAccount);
					reInfo.setNewUser(newUser);
					reInfo.setNickname(nickname);
					reInfo.setImage(image);
					reInfo.setSex(sex);
					reInfo.setBirthday(birthday);
					reInfo.setSignature(signature);
					reInfo.setToken(token);
					reInfo.setProvince(province);
					reInfo.setCity(city);
					reInfo.setEmail(email);
					reInfo.setQqNickname(qq_nickname);
					reInfo.setSinaNickname(sina_nickname);
					reInfo.setQaNickname(qa_nickname);
					reInfo.setTime(time);
					reInfo.setCmsmid(cmsmid);
					reInfo.setGameId(gameId);
					reInfo.setCsPhone(csPhone);
					reInfo.setCustomerServiceId(customer_service_id);
					reInfo.setGameName(gameName);
					reInfo.setGameIcon(gameIcon);
					// The info is attached last, so a BPLoginResult carries info only when every
					// field was read successfully.
					result.setResultInfo(reInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Discards the wrapper even if its result code was already set, so null means the
				// text could not be read, never that the server reported failure.
				result = null;
			}
		 return result;
	}

	/**
	 * Parses like parseSinaLoginResult, returning a BPLoginResult that keeps the result code on
	 * failure and is null only after an exception, but also copies an optional password into the
	 * info.
	 */
	public static BPLoginResult parseQQLoginResult(String content) {
		 BPLoginResult result = null;
		 BPLoginResultInfo reInfo = null;
			try {
				 result = new BPLoginResult();
				JSONObject data = new JSONObject(content);
				String resultCode = data.getString("result");	//1 或者 0  ( 1登陆成功 ， 0 登陆失败)
				result.setResult(resultCode);
				if ("1".equalsIgnoreCase(resultCode)) {
					String uid = data.getString("uid");
					String username = data.getString("username");
					String qqweibo = data.getString("qqweibo");
					String sinaweibo = data.getString("sinaweibo");
					String qqAccount = data.getString("qqAccount");
					String newUser = data.getString("newUser");
					String nickname = data.getString("nickname");
					String image = data.getString("image");
					String sex = data.getString("sex");
					String birthday = data.getString("birthday");
					String signature = data.getString("signature");
					String token = data.getString("token");
					String province = data.getString("province");
					String city = data.getString("city");
					String email = data.getString("email");
					String qq_nickname = data.getString("qq_nickname");
					String sina_nickname = data.getString("sina_nickname");
					String qa_nickname = data.getString("qa_nickname");
					String time=data.getString("time");
					String cmsmid=data.getString("cmsmid");
					String gameId=data.getString("gameId");
					String csPhone=data.getString("csPhone");
					String customer_service_id=data.getString("customer_service_id");
					String gameName=data.getString("gameName");
					String gameIcon=data.getString("gameIcon");
					// Unlike the other fields, password may be absent or JSON null; isNull covers
					// both, leaving password null instead of throwing.
					String password=null;
					if(!data.isNull("password")){
						password=data.getString("password");
					}
					reInfo = new BPLoginResultInfo();
					reInfo.setResult(resultCode);
					reInfo.setUid(uid);
					reInfo.setUsername(username);
					reInfo.setQqweibo(qqweibo);
					reInfo.setSinaweibo(sinaweibo);
					reInfo.setQqAccount(qqAccount);
					reInfo.setNewUser(newUser);
					reInfo.setNickname(nickname);
					reInfo.setImage(image);
					reInfo.setSex(sex);
					reInfo.setBirthday(birthday);
					reInfo.setSignature(signature);
					reInfo.setToken(token);
					reInfo.setProvince(province);
					reInfo.setCity(city);
					reInfo.setEmail(email);
					reInfo.setQqNickname(qq_nickname);
					reInfo.setSinaNickname(sina_nickname);
					reInfo.setQaNickname(qa_nickname);
					reInfo.setTime(time);
					reInfo.setCmsmid(cmsmid);
					reInfo.setGameId(gameId);
					reInfo.setCsPhone(csPhone);
					reInfo.setCustomerServiceId(customer_service_id);
					reInfo.setGameName(gameName);
					reInfo.setGameIcon(gameIcon);
					// Null when the reply had no usable password.
					reInfo.setPasswd(password);
					result.setResultInfo(reInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		 return result;
	}
	
	
}
