/*
 * Holds an app update check reply: whether a newer version exists, whether it is forced, the
 * version name and code, a download url and release texts. getId and setId are overridden to read
 * and write the recordId field.
 */
package com.norvivel.eq.bean;

import com.norvivel.core.bean.Entity;

import java.util.Date;

/**
 * 检查应用更新
 */
public class Version extends Entity {

	private static final long serialVersionUID = 6431476674961977102L;

	public Version() {
	}

	public Date getCreateTime() {
		return createTime;
	}

	@Override
	public Long getId() {
		return recordId;
	}

	public String getImproved() {
		return improved;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUpdated() {
		return updated;
	}

	public String getUpurl() {
		return upurl;
	}

	public Integer getVcode() {
		return vcode;
	}

	public String getVer() {
		return ver;
	}

	public boolean isForce() {
		return force;
	}

	public boolean isNewVer() {
		return newVer;
	}

	public boolean isOpen() {
		return open;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	@Override
	public void setId(Long id) {
		this.recordId = id;
	}

	public void setImproved(String improved) {
		this.improved = improved;
	}

	public void setNewVer(boolean newVer) {
		this.newVer = newVer;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setUpurl(String upurl) {
		this.upurl = upurl;
	}

	public void setVcode(Integer vcode) {
		this.vcode = vcode;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	@Override
	public String toString() {
		// Lists only newVer, improved, ver and updated; the other fields are left out.
		return "Version [newVer=" + newVer + ", improved=" + improved
				+ ", ver=" + ver + ", updated=" + updated + "]";
	}

	/**
	 * The primitive booleans newVer, force and open read false when never set.
	 */
	private boolean newVer;
	private String improved;
	/**
	 * 强制更新
	 */
	private boolean force;
	private boolean open;
	private String packageName;
	private String ver;
	/**
	 * Starts at 0, so getVcode returns 0 rather than null when never set.
	 */
	private Integer vcode = 0;
	private String upurl;
	private String updated;
	private Date createTime;
	protected Long recordId;

}
