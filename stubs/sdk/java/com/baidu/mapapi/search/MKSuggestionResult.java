// Stand-in for the Baidu map SDK 2.x search result type MKSuggestionResult (the stand-in search never delivers one).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
