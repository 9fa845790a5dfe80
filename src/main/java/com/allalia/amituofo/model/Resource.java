/*
 * Defines a stored resource entry: id, type, a link or media file name in url, a display name, and
 * three boolean flags for whether it is new, downloaded or from the cloud. Accessors go through
 * the realmGet$/realmSet$ pairs so a proxy subclass can override storage. The initializer sets url
 * and name to empty strings, while the flags start false and the ints start at 0. Migration makes
 * all seven fields required in the step from version 9 and does not create this class, so the
 * class must already be present in the schema of the file being upgraded.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.com_allalia_amituofo_model_ResourceRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Resource extends RealmObject implements com_allalia_amituofo_model_ResourceRealmProxyInterface {
    private int id;
    public final int getId() {
        return realmGet$id();
    }
    public final void setId(int id) {
        realmSet$id(id);
    }
    /**
     * 类型
     */
    @Expose
    private int type;
    public final int getType() {
        return realmGet$type();
    }
    public final void setType(int type) {
        realmSet$type(type);
    }
    /**
     * 链接地址或媒体文件名称
     */
    @Expose
    private String url;
    public final String getUrl() {
        return realmGet$url();
    }
    public final void setUrl( String url) {
        realmSet$url(url);
    }
    /**
     * 资源名称
     */
    @Expose
    private String name;
    public final String getName() {
        return realmGet$name();
    }
    public final void setName( String name) {
        realmSet$name(name);
    }
    /**
     * 资源是否是最新
     */
    @Expose
    private boolean isNew;
    /**
     * The boolean getters keep the field names, such as isNew(), while the setters drop the "is"
     * prefix, such as setNew.
     */
    public final boolean isNew() {
        return realmGet$isNew();
    }
    public final void setNew(boolean isNew) {
        realmSet$isNew(isNew);
    }
    /**
     * 资源是否已下载
     */
    @Expose
    private boolean isDownload;
    /**
     * Starts false for a new object, because the initializer sets only the two strings.
     */
    public final boolean isDownload() {
        return realmGet$isDownload();
    }
    public final void setDownload(boolean isDownload) {
        realmSet$isDownload(isDownload);
    }
    /**
     * 资源是否是云端资源
     */
    @Expose
    private boolean isCloud;
    /**
     * Same naming pattern as isNew and isDownload: the getter keeps the "is" prefix and the setter
     * is setCloud.
     */
    public final boolean isCloud() {
        return realmGet$isCloud();
    }
    public final void setCloud(boolean isCloud) {
        realmSet$isCloud(isCloud);
    }

    {
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Empty strings keep url and name non-null, matching the required columns that migration
        // step 9 enforces.
        realmSet$url("");
        realmSet$name("");

    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int value) {
        type = value;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String value) {
        url = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public boolean realmGet$isNew() {
        return isNew;
    }

    @Override
    public void realmSet$isNew(boolean value) {
        isNew = value;
    }

    @Override
    public boolean realmGet$isDownload() {
        return isDownload;
    }

    @Override
    public void realmSet$isDownload(boolean value) {
        isDownload = value;
    }

    @Override
    public boolean realmGet$isCloud() {
        return isCloud;
    }

    @Override
    public void realmSet$isCloud(boolean value) {
        isCloud = value;
    }
}
