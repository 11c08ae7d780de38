/*
 * Holds one consultation order as a serializable bean, filled either through setters or from a
 * JSONObject. The JSON constructor reads every key with the lenient opt* calls, so absent keys
 * become empty strings or zero rather than errors. It also turns two array-valued keys into String
 * arrays by stripping JSON punctuation and splitting on commas. getEntityList drives that
 * constructor over a JSONArray to build a list. Instances only store fields, so any rule about
 * order status or timing lives in the callers.
 */
package com.elmelor.dyy.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingdanEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 订单id
	private String doctor_id;// 医生id
	private String doctor_name;// 医生姓名
	private String expert_id;// 专家id
	private String expert_name;// 专家姓名
	private String condition;// 专家指定的就诊要求
	private String remark;// 用户指定的就诊要求
	private String branch_name;// 科室名
	private String doctor_avatar_small;// 医生头像小图
	private String branch_code;// 科室代码
	private String sick_name;// 疾病
	private long start_time;// 开始时间
	private long end_time;// 结束时间
	private long time;// 申请时间
	private long update_time;// 更新时间
	private long surplus_time;// 剩余时间多长时间
	private int status;// 0 未支付
						// 1 等待专家接单
						// 2 专家拒绝订单
						// 3
						// 专家已接单，等待用户与上传病情 4 专家指定时间与用户就诊，等待用户上传资料 5
						// 专家就诊完成 6 完成
	private String user_id;
	private int earnest;//费用
	private String order_number;//订单编号
	private String doctor_remark;// 备注
	private String expert_remark;// 备注
	/**
	 * A count read straight from JSON; nothing in this class ties it to the length of
	 * user_medical_history_urls, so the two can disagree.
	 */
	private int user_medical_history_num;// 住院图片
	private int doctor_medical_history_num;// 住院图片
	private long duration;// 诊疗时长
	private String conclusion;// 诊疗结果

	public long getSurplus_time() {
		return surplus_time;
	}

	public void setSurplus_time(long surplus_time) {
		this.surplus_time = surplus_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBranch_name() {
		return branch_name;
	}

	public void setBranch_name(String branch_name) {
		this.branch_name = branch_name;
	}

	public String getDoctor_avatar_small() {
		return doctor_avatar_small;
	}

	public void setDoctor_avatar_small(String doctor_avatar_small) {
		this.doctor_avatar_small = doctor_avatar_small;
	}

	public String getBranch_code() {
		return branch_code;
	}

	public void setBranch_code(String branch_code) {
		this.branch_code = branch_code;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getExpert_id() {
		return expert_id;
	}

	public void setExpert_id(String expert_id) {
		this.expert_id = expert_id;
	}

	public String getExpert_name() {
		return expert_name;
	}

	public void setExpert_name(String expert_name) {
		this.expert_name = expert_name;
	}

	public String getSick_name() {
		return sick_name;
	}

	public void setSick_name(String sick_name) {
		this.sick_name = sick_name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getEarnest() {
		return earnest;
	}

	public void setEarnest(int earnest) {
		this.earnest = earnest;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getDoctor_remark() {
		return doctor_remark;
	}

	public void setDoctor_remark(String doctor_remark) {
		this.doctor_remark = doctor_remark;
	}

	public String getExpert_remark() {
		return expert_remark;
	}

	public void setExpert_remark(String expert_remark) {
		this.expert_remark = expert_remark;
	}

	public int getUser_medical_history_num() {
		return user_medical_history_num;
	}

	public void setUser_medical_history_num(int user_medical_history_num) {
		this.user_medical_history_num = user_medical_history_num;
	}

	public int getDoctor_medical_history_num() {
		return doctor_medical_history_num;
	}

	public void setDoctor_medical_history_num(int doctor_medical_history_num) {
		this.doctor_medical_history_num = doctor_medical_history_num;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	/**
	 * Leaves every String and both URL arrays null and every number 0, unlike the JSON
	 * constructor, which gives empty strings for absent keys; callers using this form must set
	 * fields themselves.
	 */
	public DingdanEntity() {
	}

	// 住院照片 链接
	private String[] user_medical_history_urls;
	/**
	 * Both URL arrays are assigned only by the JSON constructor or the setters, so after the
	 * no-argument constructor they are null.
	 */
	private String[] doctor_medical_history_urls;

	/**
	 * Fills every field from json with opt* lookups, which return a default instead of throwing
	 * when a key is missing or holds an unusable type. Strings default to empty, ints and longs to
	 * 0. A null json throws NullPointerException on the first lookup, and the catch below swallows
	 * it, leaving a fully default object.
	 */
	public DingdanEntity(JSONObject json) {
		super();
		try {
			this.id = json.optString("id");
			this.doctor_id = json.optString("doctor_id");
			this.doctor_name = json.optString("doctor_name");
			this.expert_id = json.optString("expert_id");
			this.expert_name = json.optString("expert_name");
			this.condition = json.optString("condition");
			this.remark = json.optString("remark");
			this.branch_name = json.optString("branch_name");
			this.doctor_avatar_small = json.optString("doctor_avatar_small");
			this.branch_code = json.optString("branch_code");
			this.sick_name = json.optString("sick_name");
			// The explicit 0 default behaves the same as the one-argument optLong used for
			// surplus_time and duration.
			this.start_time = json.optLong("start_time", 0);
			this.end_time = json.optLong("end_time", 0);
			this.time = json.optLong("time", 0);
			this.update_time = json.optLong("update_time", 0);
			this.surplus_time=json.optLong("surplus_time");
			// A missing or non-numeric status reads as 0, the first code in the status list above.
			this.status = json.optInt("status");
			this.user_id = json.optString("user_id");
			this.earnest = json.optInt("earnest");
			this.order_number=json.optString("order_number");
			this.doctor_remark = json.optString("doctor_remark");
			this.expert_remark = json.optString("expert_remark");
			this.user_medical_history_num = json.optInt("user_medical_history_num");
			this.doctor_medical_history_num = json.optInt("doctor_medical_history_num");
			this.duration = json.optLong("duration");
			this.conclusion = json.optString("conclusion");

			// 去掉 JSON 数组的括号、引号和转义符后按逗号拆分
			this.user_medical_history_urls = json.optString("user_medical_history_urls").replace("[", "")
					.replace("\"", "").replace("\\", "").replace("]", "").split(",");
			// Same flattening as the line above. Example: the text ["a\/b.jpg","c.jpg"] loses its
			// brackets, quotes and backslashes, becomes a/b.jpg,c.jpg, and splits into two
			// entries. An absent key yields one element holding an empty string, not an empty
			// array, because splitting an empty string returns a single element.
			this.doctor_medical_history_urls = json.optString("doctor_medical_history_urls").replace("[", "")
					.replace("\"", "").replace("\\", "").replace("]", "").split(",");

		} catch (Exception e) {
			// An exception stops the remaining assignments. Fields already set keep their values,
			// the rest stay at their defaults, and the constructor still returns normally.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored array itself, so element changes made by a caller are seen by this
	 * entity.
	 */
	public String[] getUser_medical_history_urls() {
		return user_medical_history_urls;
	}

	public void setUser_medical_history_urls(String[] user_medical_history_urls) {
		this.user_medical_history_urls = user_medical_history_urls;
	}

	public String[] getDoctor_medical_history_urls() {
		return doctor_medical_history_urls;
	}

	public void setDoctor_medical_history_urls(String[] doctor_medical_history_urls) {
		this.doctor_medical_history_urls = doctor_medical_history_urls;
	}

	/**
	 * Builds one entity per element in index order, and an empty array gives an empty list. If an
	 * element is not a JSON object, getJSONObject throws JSONException and the loop stops, so the
	 * list holds only the entries before it. For example, [obj, 5, obj] yields one entity.
	 */
	public static List<DingdanEntity> getEntityList(JSONArray jsonArray) {
		List<DingdanEntity> resultList = new ArrayList<DingdanEntity>();
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			try {
				resultList.add(new DingdanEntity(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return resultList;
	}

}
