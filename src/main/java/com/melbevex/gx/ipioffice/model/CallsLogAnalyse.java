/*
 * Accumulates call statistics for one date bucket. For each of four groups, labelled in toString
 * as three carriers and an "other" group, it keeps incoming and outgoing call counts and their
 * summed durations.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * 
 * 通话日志分析信息
 * 
 */
public class CallsLogAnalyse {
	/**
	 * Starts as an empty string, not null, so an unset date prints as empty.
	 */
	public String date = "";// 按日期分的统计
	public int cu_in = 0;
	public long cu_in_time=0;
	
	public int cu_out=0;
	public long cu_out_time=0;
	
	public int ct_in=0;
	public long ct_in_time=0;
	public int ct_out=0;
	public long ct_out_time=0;
	
	public int cm_in=0;
	public long cm_in_time=0;
	public int cm_out=0;
	public long cm_out_time=0;
	
	public int o_in=0;
	public long o_in_time=0;
	public int o_out=0;
	public long o_out_time=0;
	

	@Override
	public String toString() {
		return "日期：" + date + ", 统计信息：" + "联通呼入=" + cu_in +", 时长=" + cu_in_time+", 联通呼出="
				+ cu_out +", 时长=" + cu_out_time+", 电信呼入=" + ct_in +", 时长=" + ct_in_time
				+", 电信呼出=" + ct_out +", 时长=" + ct_out_time+", 移动呼入=" + cm_in+", 时长=" + cm_in_time+", 移动呼出=" + cm_out+", 时长=" + cm_out_time
				+", 其他呼入=" + o_in+", 时长=" + o_in_time+", 其他呼出=" + o_out+", 时长=" + o_out_time+
				"]";
	}


}
