/*
 * Holds one section of a multi-type list: its display style, titles, images, button and whichever
 * of several content lists the section uses, plus counters for mini-game progress. The style
 * doubles as the adapter item type, so the list adapter chooses the item kind from it. Mini-game
 * entries can be added one at a time, with the list created on first use, while the done counter
 * is raised separately and the needed count is set from outside.
 */
package com.norvinor.website.data.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyViewEntity implements MultiItemEntity, Serializable {

    private List<AppEntity> Data;
    private List<RankEntity> RankData;
    private List<SubjectEntity> DataAlbum;
    private List<CommentWallEntity> DataCommentWall;
    private List<AppEntity> DataUser;
    private List<ArticleEntity> DataArticle;
    private String Logo;
    private String Title;
    private int Style;
    private List<EmuGameEntity> EmuGameData;
    private String Title2;
    /**
     * Starts at -1 rather than 0, so a value never set can be told apart from an explicit zero.
     */
    private int Splitters = -1;
    private List<ChannelItem> DiyMenu;
    private String Cover;
    private MyButtonEntity Button;
    private List<TopicListEntity.TopicEntity> DataTopic;
    /**
     * Null until the first addMiniGameData call or a setter call, so readers of
     * getMiniGameDataList must allow for null.
     */
    private List<MiniGameEntity> miniGameDataList;
    /**
     * Both counters start at zero; the done count only rises through addMiniGameDoneCount or is
     * overwritten by its setter, with no check against the needed count.
     */
    private int miniGameNeedCount = 0;
    private int miniGameDoneCount = 0;
    private int Sort;

    /**
     * Creates the list lazily, so the first entry added to a fresh section yields a one-element
     * list; a null argument is stored as an element.
     */
    public void addMiniGameData(MiniGameEntity data) {
        if (miniGameDataList == null) {
            miniGameDataList = new ArrayList<>();
        }
        miniGameDataList.add(data);
    }

    /**
     * No upper bound: with a needed count of 3, a fourth call still takes the done count to 4.
     */
    public void addMiniGameDoneCount() {
        miniGameDoneCount += 1;
    }

    public MyButtonEntity getButton() {
        return Button;
    }

    public String getCover() {
        return Cover;
    }

    public List<AppEntity> getData() {
        return Data;
    }

    public List<SubjectEntity> getDataAlbum() {
        return DataAlbum;
    }

    public List<ArticleEntity> getDataArticle() {
        return DataArticle;
    }

    public List<CommentWallEntity> getDataCommentWall() {
        return DataCommentWall;
    }

    public List<TopicListEntity.TopicEntity> getDataTopic() {
        return DataTopic;
    }

    public List<AppEntity> getDataUser() {
        return DataUser;
    }

    public List<ChannelItem> getDiyMenu() {
        return DiyMenu;
    }

    public List<EmuGameEntity> getEmuGameData() {
        return EmuGameData;
    }

    /**
     * Returns Style unchanged, so whatever value setStyle stored becomes the adapter item type,
     * and two sections with the same style are treated as the same item type.
     */
    @Override
    public int getItemType() {
        return Style;
    }

    public String getLogo() {
        return Logo;
    }

    public List<MiniGameEntity> getMiniGameDataList() {
        return miniGameDataList;
    }

    public int getMiniGameDoneCount() {
        return miniGameDoneCount;
    }

    public int getMiniGameNeedCount() {
        return miniGameNeedCount;
    }

    public List<RankEntity> getRankData() {
        return RankData;
    }

    public int getSort() {
        return Sort;
    }

    public int getSplitters() {
        return Splitters;
    }

    public int getStyle() {
        return Style;
    }

    public String getTitle() {
        return Title;
    }

    public String getTitle2() {
        return Title2;
    }

    public void setButton(MyButtonEntity Button) {
        this.Button = Button;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public void setData(List<AppEntity> Data) {
        this.Data = Data;
    }

    public void setDataAlbum(List<SubjectEntity> DataAlbum) {
        this.DataAlbum = DataAlbum;
    }

    public void setDataArticle(List<ArticleEntity> DataArticle) {
        this.DataArticle = DataArticle;
    }

    public void setDataCommentWall(List<CommentWallEntity> DataCommentWall) {
        this.DataCommentWall = DataCommentWall;
    }

    public void setDataTopic(List<TopicListEntity.TopicEntity> dataTopic) {
        DataTopic = dataTopic;
    }

    public void setDataUser(List<AppEntity> DataUser) {
        this.DataUser = DataUser;
    }

    public void setDiyMenu(List<ChannelItem> DiyMenu) {
        this.DiyMenu = DiyMenu;
    }

    public void setEmuGameData(List<EmuGameEntity> EmuGameData) {
        this.EmuGameData = EmuGameData;
    }

    public void setLogo(String Logo) {
        this.Logo = Logo;
    }

    /**
     * Replaces the list wholesale, including with null, after which the next addMiniGameData call
     * starts a new list.
     */
    public void setMiniGameDataList(List<MiniGameEntity> miniGameDataList) {
        this.miniGameDataList = miniGameDataList;
    }

    public void setMiniGameDoneCount(int miniGameDoneCount) {
        this.miniGameDoneCount = miniGameDoneCount;
    }

    public void setMiniGameNeedCount(int miniGameNeedCount) {
        this.miniGameNeedCount = miniGameNeedCount;
    }

    public void setRankData(List<RankEntity> RankData) {
        this.RankData = RankData;
    }

    public void setSort(int Sort) {
        this.Sort = Sort;
    }

    public void setSplitters(int Splitters) {
        this.Splitters = Splitters;
    }

    public void setStyle(int Style) {
        this.Style = Style;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setTitle2(String Title2) {
        this.Title2 = Title2;
    }
}
