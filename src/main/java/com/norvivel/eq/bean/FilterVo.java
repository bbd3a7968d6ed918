/*
 * Carries earthquake list filter options as public fields and derives a cache key from some of
 * them. Only type, minDisMag, time and region feed the key. Filters that differ only in depth,
 * units, dates, sort or magnitude fields therefore share a key.
 */
package com.norvivel.eq.bean;

import com.norvivel.core.utils.StringUtils;

import java.io.Serializable;

public class FilterVo implements Serializable {

	/**
	 * Builds a fixed text such as FilterVo{p_type='a', p_min_dis_mag='2.5', p_time='1',
	 * p_region='b'} and passes it to StringUtils.md5. A null field appears in that text as null.
	 */
	public String getCacheKey() {
		StringBuilder sb = new StringBuilder();
		sb.append("FilterVo").append("{")
				.append("p_type='").append(type).append("', ")
				.append("p_min_dis_mag='").append(minDisMag).append("', ")
				.append("p_time='").append(time).append("', ")
				.append("p_region='").append(region).append("'}");
		return StringUtils.md5(sb.toString());

	}

	/**
	 * The arguments do not follow the field declaration order: the third sets region, the sixth
	 * sets time and the seventh sets gmapType.
	 */
	public FilterVo(String p_type, String p_min_dis_mag, String p_region,
			String p_depth, String p_units, String p_time,
			String p_gmap_typ) {
		super();
		this.type = p_type;
		this.minDisMag = p_min_dis_mag;
		this.region = p_region;
		this.depth = p_depth;
		this.units = p_units;
		this.time = p_time;
		this.gmapType = p_gmap_typ;
	}
	
	public FilterVo() {
		super();
	}

	public String type; // 地震类型

	public String minDisMag; // 最小地震震级
	public String region; // 哪里的
	public String depth; // 地震深度

	public String units; // 长度单位
	public String time; // 天 时间精度
	public String gmapType; // 地图类型

	public int pageSize;

	public Boolean enabled = false;
	public String startDate;
	public String endDate;
	public String sortBy; // 排序字段
	public String sortOrder; // 排序方式
	public Boolean ascending;// 升序/降序

	public String minDepth;
	public String maxDepth;
	public String timeZone; // 时区

	public Double minMagnitude; // 最小震级
	public Double maxMagnitude; // 最大震级

	public String mag; // 最小震级（附近/历史）
	public String km; // 距离范围（公里）
	public String unit; // 显示单位
	public Double latitude; // 中心点纬度
	public Double longitude; // 中心点经度

}
