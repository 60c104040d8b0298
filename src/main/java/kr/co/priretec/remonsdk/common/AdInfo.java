package kr.co.priretec.remonsdk.common;

/**
 * 광고 타게팅을 위한 사용자 정보 (나이, 성별 "M" 또는 "F").
 */
public class AdInfo {
	private int age = 0;
	private String gender = null;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
