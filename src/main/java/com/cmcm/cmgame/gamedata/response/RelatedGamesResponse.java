package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;

import java.util.List;

/**
 * The server's answer carrying the related games.
 */
public class RelatedGamesResponse extends BaseResponse<List<CmRelatedGameBean>> {
}
