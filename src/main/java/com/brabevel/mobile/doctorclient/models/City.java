/*
 * Recursive node read by Gson: the same class serves both levels, each node's listCity holding its
 * children; with no setters, fields come only from deserialization, and an absent listCity stays
 * null.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;
import java.util.List;

/**
 * 城市列表按省分组：省一级的 listCity 是其下的城市。
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private String areaId;
	private String areaName;
	private List<City> listCity;

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public List<City> getListCity() {
		return listCity;
	}
}
