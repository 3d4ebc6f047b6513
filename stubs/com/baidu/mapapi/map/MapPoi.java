// Stand-in for the Baidu map SDK's MapPoi (no registry serves that SDK): a tapped point of interest (never given).
package com.baidu.mapapi.map;

/** 地图兴趣点 */
public class MapPoi {
}
