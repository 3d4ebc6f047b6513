/*
 * Turns a doctor list reply into Doctor beans, one per retval entry, in order.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.Doctor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生列表解析类
 * {"done":true,"retval":[{"id":"1","name":"..","job":"..","description":"..","headimg":"img/doc1.png"}]}
 */
public class DocPaser {

	/**
	 * 解析json：retval 中每一项的 id、name、job、description、headimg(相对路径)；没有数据时为空列表
	 */
	public List<Doctor> paserResult(JSONObject jsonob) {
		List<Doctor> list = new ArrayList<Doctor>();
		// A missing retval array gives an empty list, never null; a parse error partway keeps the
		// doctors read so far.
		JSONArray array = Utils.getJsonArry(jsonob, "retval");
		if (array == null) {
			return list;
		}
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Doctor bean = new Doctor();
				bean.setId(Utils.getJsonString(obj, "id"));
				bean.setName(Utils.getJsonString(obj, "name"));
				bean.setJob(Utils.getJsonString(obj, "job"));
				bean.setDesc(Utils.getJsonString(obj, "description"));
				// headimg is stored as the relative path from the reply; it is not made absolute.
				bean.setHeadimg(Utils.getJsonString(obj, "headimg"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
