package com.zt.mall.view;

import java.util.List;
import java.util.Map;

/**
 * 商品实体类
 */
public class GoodsEntity {
	/**
	 * Ids, prices and ages are all kept as strings exactly as received; nothing here parses or
	 * checks them.
	 */
	private String goodsId; // 商品编号
	/**
	 * Defaults to 0 when never set.
	 */
	private int count;
	
	private String goodsTypeId; // 商品类型ID
	private String goodsTitle; // 商品标题
	/**
	 * Held as text, so any arithmetic or comparison on prices needs parsing by the caller.
	 */
	private String goodsPrice; // 商品价格
	private String goodsSalePrice; // 商品销售价格
	
	private String goodsSourceId; // 商品来源编号
	private String goodsInfo; // 商品描述
	private String goodsAreaId; // 商品所在地区编号
	private String goodsUrl; // 商品淘宝链接
	
	private String goodsAlimamaUrl; // 商品阿里妈妈链接
	private String stuffStatus; // 新旧程度
	private String shopType; // 商品淘宝类型
	
	private String goodsSex; // 商品性别
	/**
	 * The start and end ages form a range, but nothing here checks that start is at most end or
	 * that either is numeric.
	 */
	private String goodsStartAge; // 商品起始年龄
	private String goodsEndAge; // 商品终止年龄
	private String goodsTags; // 商品标签
	
	/**
	 * Each image is a string map whose keys are not fixed by this class; the list is stored and
	 * returned as the same reference, so outside changes show up here.
	 */
	private List<Map<String, String>> listGoodsImg; // 商品图片集合
	/**
	 * Stored and returned by reference like listGoodsImg, and null until set.
	 */
	private List<Map<String, String>> listGoodsBase;
	/**
	 * @return the goodsId
	 */
	public String getGoodsId() {
		return goodsId;
	}
	/**
	 * @param goodsId the goodsId to set
	 */
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * @return the goodsTypeId
	 */
	public String getGoodsTypeId() {
		return goodsTypeId;
	}
	/**
	 * @param goodsTypeId the goodsTypeId to set
	 */
	public void setGoodsTypeId(String goodsTypeId) {
		this.goodsTypeId = goodsTypeId;
	}
	/**
	 * @return the goodsTitle
	 */
	public String getGoodsTitle() {
		return goodsTitle;
	}
	/**
	 * @param goodsTitle the goodsTitle to set
	 */
	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}
	/**
	 * @return the goodsPrice
	 */
	public String getGoodsPrice() {
		return goodsPrice;
	}
	/**
	 * @param goodsPrice the goodsPrice to set
	 */
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	/**
	 * @return the goodsSalePrice
	 */
	public String getGoodsSalePrice() {
		return goodsSalePrice;
	}
	/**
	 * @param goodsSalePrice the goodsSalePrice to set
	 */
	public void setGoodsSalePrice(String goodsSalePrice) {
		this.goodsSalePrice = goodsSalePrice;
	}
	/**
	 * @return the goodsSourceId
	 */
	public String getGoodsSourceId() {
		return goodsSourceId;
	}
	/**
	 * @param goodsSourceId the goodsSourceId to set
	 */
	public void setGoodsSourceId(String goodsSourceId) {
		this.goodsSourceId = goodsSourceId;
	}
	/**
	 * @return the goodsInfo
	 */
	public String getGoodsInfo() {
		return goodsInfo;
	}
	/**
	 * @param goodsInfo the goodsInfo to set
	 */
	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
	}
	/**
	 * @return the goodsAreaId
	 */
	public String getGoodsAreaId() {
		return goodsAreaId;
	}
	/**
	 * @param goodsAreaId the goodsAreaId to set
	 */
	public void setGoodsAreaId(String goodsAreaId) {
		this.goodsAreaId = goodsAreaId;
	}
	/**
	 * @return the goodsUrl
	 */
	public String getGoodsUrl() {
		return goodsUrl;
	}
	/**
	 * @param goodsUrl the goodsUrl to set
	 */
	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}
	/**
	 * @return the goodsAlimamaUrl
	 */
	public String getGoodsAlimamaUrl() {
		return goodsAlimamaUrl;
	}
	/**
	 * @param goodsAlimamaUrl the goodsAlimamaUrl to set
	 */
	public void setGoodsAlimamaUrl(String goodsAlimamaUrl) {
		this.goodsAlimamaUrl = goodsAlimamaUrl;
	}
	/**
	 * @return the stuffStatus
	 */
	public String getStuffStatus() {
		return stuffStatus;
	}
	/**
	 * @param stuffStatus the stuffStatus to set
	 */
	public void setStuffStatus(String stuffStatus) {
		this.stuffStatus = stuffStatus;
	}
	/**
	 * @return the shopType
	 */
	public String getShopType() {
		return shopType;
	}
	/**
	 * @param shopType the shopType to set
	 */
	public void setShopType(String shopType) {
		this.shopType = shopType;
	}
	/**
	 * @return the goodsSex
	 */
	public String getGoodsSex() {
		return goodsSex;
	}
	/**
	 * @param goodsSex the goodsSex to set
	 */
	public void setGoodsSex(String goodsSex) {
		this.goodsSex = goodsSex;
	}
	/**
	 * @return the goodsStartAge
	 */
	public String getGoodsStartAge() {
		return goodsStartAge;
	}
	/**
	 * @param goodsStartAge the goodsStartAge to set
	 */
	public void setGoodsStartAge(String goodsStartAge) {
		this.goodsStartAge = goodsStartAge;
	}
	/**
	 * @return the goodsEndAge
	 */
	public String getGoodsEndAge() {
		return goodsEndAge;
	}
	/**
	 * @param goodsEndAge the goodsEndAge to set
	 */
	public void setGoodsEndAge(String goodsEndAge) {
		this.goodsEndAge = goodsEndAge;
	}
	/**
	 * @return the goodsTags
	 */
	public String getGoodsTags() {
		return goodsTags;
	}
	/**
	 * @param goodsTags the goodsTags to set
	 */
	public void setGoodsTags(String goodsTags) {
		this.goodsTags = goodsTags;
	}
	/**
	 * @return the listGoodsImg
	 */
	public List<Map<String, String>> getListGoodsImg() {
		return listGoodsImg;
	}
	/**
	 * @param listGoodsImg the listGoodsImg to set
	 */
	public void setListGoodsImg(List<Map<String, String>> listGoodsImg) {
		this.listGoodsImg = listGoodsImg;
	}
	/**
	 * @return the listGoodsBase
	 */
	public List<Map<String, String>> getListGoodsBase() {
		return listGoodsBase;
	}
	/**
	 * @param listGoodsBase the listGoodsBase to set
	 */
	public void setListGoodsBase(List<Map<String, String>> listGoodsBase) {
		this.listGoodsBase = listGoodsBase;
	}
}
