// Stand-in for the Baidu map SDK's OverlayOptions (no registry serves that SDK): what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

/** 覆盖物选项 */
public abstract class OverlayOptions {
}
