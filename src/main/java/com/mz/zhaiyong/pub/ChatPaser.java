/*
 * Converts each "retval" element into a ChatMsgEntity holding its time, content and the "isLeft"
 * flag. Null input gives null, and a JSON error returns the messages read so far.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.ChatMsgEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息解析类
 */
public class ChatPaser {

	/**
	 * 解析json
	 */
	public ArrayList<ChatMsgEntity> paserResult(JSONObject jsonob) {
		ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();

		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				for (int i = 0; i < array.length(); i++) {
					ChatMsgEntity bean = new ChatMsgEntity();
					JSONObject obj = array.getJSONObject(i);
					bean.setDate(Utils.getJsonString(obj, "time"));
					bean.setMessage(Utils.getJsonString(obj, "content"));
					// The boolean "isLeft" is passed straight through as the message type.
					bean.setMsgType(Utils.getJsonBoolean(obj, "isLeft"));
					list.add(bean);

				}

			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		return list;
	}
}
