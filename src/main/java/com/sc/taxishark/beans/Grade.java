/*
 * Holds a driver rating: free-text content, a time kept as a plain string and a star count that
 * starts at 0. It is Serializable so it can travel inside Auction.
 */
package com.sc.taxishark.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Grade implements Serializable {
	private static final long serialVersionUID = 1L;
	private String gradeContent;
	private String gradeTime;
	private int gradeStar = 0;

	public String getGradeContent() {
		return gradeContent;
	}

	public void setGradeContent(String gradeContent) {
		this.gradeContent = gradeContent;
	}

	public String getGradeTime() {
		return gradeTime;
	}

	public void setGradeTime(String gradeTime) {
		this.gradeTime = gradeTime;
	}

	public int getGradeStar() {
		return gradeStar;
	}

	public void setGradeStar(int gradeStar) {
		this.gradeStar = gradeStar;
	}

	/**
	 * Writes the three fields under capitalised keys. A null content or time is left out, because
	 * org.json removes a key that is put with null.
	 */
	public String convertToJson() throws JSONException {
		JSONObject jObject = new JSONObject();
		jObject.put("GradeContent", gradeContent);
		jObject.put("GradeTime", gradeTime);
		jObject.put("GradeStar", gradeStar);
		return jObject.toString();
	}

	@Override
	public String toString() {
		return "Grade [gradeContent=" + gradeContent + ", gradeTime=" + gradeTime + ", gradeStar=" + gradeStar + "]";
	}

}
