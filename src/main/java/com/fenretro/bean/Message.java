package com.fenretro.bean;

/**
 * A message sent on arrival, as stored in the "Message" table: the default one or the user's own.
 */
public class Message {
	private Integer id;
	private String message;
	private Boolean isDefault = false;
	private Boolean isInternal = false;
	private Boolean isChoosen = false;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Boolean getIsInternal() {
		return isInternal;
	}

	public void setIsInternal(Boolean isInternal) {
		this.isInternal = isInternal;
	}

	public Boolean getIsChoosen() {
		return isChoosen;
	}

	public void setIsChoosen(Boolean isChoosen) {
		this.isChoosen = isChoosen;
	}
}
