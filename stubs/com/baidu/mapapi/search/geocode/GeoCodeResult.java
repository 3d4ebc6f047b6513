// Stand-in for the Baidu search SDK's GeoCodeResult (no registry serves that SDK): never given, as no forward geocoding is asked.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** 地理编码结果 */
public class GeoCodeResult extends SearchResult {
}
