/*
 * Builds the app server's endpoint URLs and their query strings. Each URL method joins
 * getPrefix(), which reads the server IP and port from AppConfig on every call, with a fixed
 * resource segment, so a changed address applies to the next URL built. ParamBuilder gathers
 * "key=value&" pairs through chained calls. Its toString adds a default deviceId when none was
 * appended.
 */
package com.lornelix.accuroapp.http;

import com.lornelix.accuroapp.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlFactory {
	public static String getPrefix() {
		String prefix = "http://" + AppConfig.getAppServerIp() + ":" + AppConfig.getAppServerPort()
				+ "/AccuroFitSvr/api/";
		return prefix;
	}

	/**
	 * This field is public, static and not final, so reassigning it changes both the register and
	 * login URLs.
	 */
	public static String USER_REGISTER = "User";

	public static String USER_MOD = "Mob";

	public static String getUserRegisterUrl() {
		return getPrefix() + USER_REGISTER;
	}

	/**
	 * Resolves to exactly the same URL as getUserRegisterUrl().
	 */
	public static String getUserLoginUrl() {
		return getPrefix() + USER_REGISTER;
	}

	public static String VERIFIC_CODE_URL() {
		return getPrefix() + USER_MOD;
	}

	public static String HEART_HOST() {
		return getPrefix() + "Host";
	}

	/**
	 * This and BLOOD_UPLOAD_URL end with a slash. The other URL methods do not.
	 */
	public static String HEART_UPLOAD_URL() {
		return getPrefix() + "Mhm" + "/";
	}

	public static String HEART_MSYNC_URL() {
		return getPrefix() + "Msync";
	}

	public static String BLOOD_UPLOAD_URL() {
		return getPrefix() + "Mwfb" + "/";
	}

	public static String BLOOD_DOWNLOAD_URL() {
		return getPrefix() + "Bld";
	}

	public static String WGT_UPLOAD_URL() {
		return getPrefix() + "Mfw";
	}

	/**
	 * Every method except toString appends to the shared StringBuilder and returns this, so calls
	 * chain. Pairs stay in call order, and calling a method twice repeats its key.
	 */
	public static class ParamBuilder {
		/**
		 * Appended after every pair, so a built string ends with "&" unless toString adds the
		 * default deviceId.
		 */
		static String INV = "&";
		StringBuilder sb;

		public ParamBuilder() {
			sb = new StringBuilder();
		}

		/**
		 * Applies URLEncoder form encoding with UTF-8, so a space becomes "+". If the encoding is
		 * rejected, the stack trace is printed and an empty string is returned.
		 */
		static String encode(String s) {
			String tmp = "";
			try {
				tmp = URLEncoder.encode(s, "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return tmp;
		}

		/**
		 * Appends raw text with no encoding and no separator. The caller must supply any "&".
		 */
		public ParamBuilder append(String s) {
			sb.append(s);
			return this;
		}

		/**
		 * deviceId, loginToken, sign, Id, start, end, videoId, djId and userToken append their
		 * values unencoded. Only phone, password, username, email, name and city go through
		 * encode().
		 */
		public ParamBuilder deviceId(String deviceId) {
			sb.append("deviceId=").append(deviceId).append(INV);
			return this;
		}

		public ParamBuilder loginToken(String loginToken) {
			sb.append("loginToken=").append(loginToken).append(INV);
			return this;
		}

		public ParamBuilder sign(String sign) {
			sb.append("sign=").append(sign).append(INV);
			return this;
		}

		public ParamBuilder phone(String phone) {
			sb.append("phone=").append(encode(phone)).append(INV);

			return this;
		}

		public ParamBuilder password(String password) {
			sb.append("password=").append(encode(password)).append(INV);
			return this;
		}

		public ParamBuilder username(String username) {
			sb.append("username=").append(encode(username)).append(INV);
			return this;
		}

		public ParamBuilder email(String email) {
			sb.append("email=").append(encode(email)).append(INV);
			return this;
		}

		public ParamBuilder name(String name) {
			sb.append("name=").append(encode(name)).append(INV);
			return this;
		}

		public ParamBuilder Id(String Id) {
			sb.append("id=").append(Id).append(INV);
			return this;
		}

		public ParamBuilder start(String start) {
			sb.append("start=").append(start).append(INV);
			return this;
		}

		public ParamBuilder end(String end) {
			sb.append("end=").append(end).append(INV);
			return this;
		}

		/**
		 * Numbers and booleans are appended in their decimal or "true"/"false" text form.
		 */
		public ParamBuilder offset(int offset) {
			sb.append("offset=").append(offset).append(INV);
			return this;
		}

		public ParamBuilder pageCount(int pageCount) {
			sb.append("pageCount=").append(pageCount).append(INV);
			return this;
		}

		public ParamBuilder city(String city) {
			sb.append("city=").append(encode(city)).append(INV);
			return this;
		}

		public ParamBuilder videoId(String id) {
			sb.append("videoId=").append(id).append(INV);
			return this;
		}

		public ParamBuilder djId(String id) {
			sb.append("djId=").append(id).append(INV);
			return this;
		}

		public ParamBuilder userToken(String userToken) {
			sb.append("userToken=").append(userToken).append(INV);
			return this;
		}

		public ParamBuilder isLike(boolean isLike) {
			sb.append("isLike=").append(isLike).append(INV);
			return this;
		}

		/**
		 * The test is a plain substring search for "deviceId=", so text passed to append() that
		 * contains it also suppresses the default. Example: new ParamBuilder().phone("1 2") gives
		 * "phone=1+2&deviceId=123".
		 */
		public String toString() {
			return sb.indexOf("deviceId=") < 0 ? sb + "deviceId=123" : sb.toString();
		};

	}

}
