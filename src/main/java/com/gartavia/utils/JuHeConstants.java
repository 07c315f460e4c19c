package com.gartavia.utils;

public class JuHeConstants {

	public static final String JUHE_SDK_VERSION = "3.2.0";

	// doJuHeSubmitGameData 的数据类型
	public static final int JUHE_DATA_ROLE_LOGIN = 1;
	public static final int JUHE_DATA_CREATE_ROLE = 2;
	public static final int JUHE_DATA_ROLE_LEVELUP = 3;
	public static final int JUHE_DATA_ROLE_ENTER_PARTY = 4;
}
