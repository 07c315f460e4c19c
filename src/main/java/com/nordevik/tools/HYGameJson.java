package com.nordevik.tools;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class HYGameJson {

    /** 数组为null时返回空列表 */
    public static List<Integer> jsonArrayToIntList(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }
}
