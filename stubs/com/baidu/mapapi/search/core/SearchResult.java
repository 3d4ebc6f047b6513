// Stand-in for the Baidu search SDK's SearchResult (no registry serves that SDK): the error code of an answer.
package com.baidu.mapapi.search.core;

/** 检索结果基类 */
public class SearchResult {

	/** 错误码 */
	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
