package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;

/**
 * The server's answer carrying the CmGameClassifyTabsInfo.
 */
public class ClassifyTabsResponse extends BaseResponse<CmGameClassifyTabsInfo> {
}
