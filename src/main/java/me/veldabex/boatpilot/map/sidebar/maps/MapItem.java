/*
 * One row of the maps list: either a section header carrying only a title, or an entry wrapping a
 * MapEntity. The two factories set the row kind. equals is shaped for list diffing: headers
 * compare by title alone. Map rows compare showFirstLetter and the map's id, name, description,
 * status, size, downloaded size and download speed, rather than MapEntity equality.
 */
package me.veldabex.boatpilot.map.sidebar.maps;

import java.util.Objects;

import me.veldabex.boatpilot.core.domain.entity.MapEntity;

public class MapItem {
    private boolean header;
    private String headerTitle;
    private MapEntity map;

    /**
     * Neither factory sets this, so it stays false until setShowFirstLetter is called.
     */
    private boolean showFirstLetter;

    //region generated getters setters
    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setMap(MapEntity map) {
        this.map = map;
    }

    public void setShowFirstLetter(boolean showFirstLetter) {
        this.showFirstLetter = showFirstLetter;
    }

    @Override
    public String toString() {
        return "MapItem(header=" + this.isHeader() + ", headerTitle=" + this.getHeaderTitle() + ", map=" + this.getMap() + ", showFirstLetter=" + this.isShowFirstLetter() + ")";
    }

    public boolean isHeader() {
        return this.header;
    }

    public String getHeaderTitle() {
        return this.headerTitle;
    }

    public MapEntity getMap() {
        return this.map;
    }

    public boolean isShowFirstLetter() {
        return this.showFirstLetter;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MapItem)) return false;
        final MapItem other = (MapItem) o;
        if (this.isHeader() != other.isHeader()) return false;
        final Object this$headerTitle = this.getHeaderTitle();
        final Object other$headerTitle = other.getHeaderTitle();
        if (this$headerTitle == null ? other$headerTitle != null : !this$headerTitle.equals(other$headerTitle))
            return false;
        // Two header rows with the same title count as equal whatever their map and
        // showFirstLetter hold.
        if (this.isHeader()) return true;
        if (this.isShowFirstLetter() != other.isShowFirstLetter()) return false;
        // Map fields are read directly, so a non-header row needs a non-null map on both sides.
        if (!Objects.equals(this.map.id, other.map.id)) return false;
        if (!Objects.equals(this.map.name, other.map.name)) return false;
        if (!Objects.equals(this.map.description, other.map.description)) return false;
        if (this.map.status != other.map.status) return false;
        if (this.map.size != other.map.size) return false;
        if (this.map.downloadedSize != other.map.downloadedSize) return false;
        // Because progress fields such as downloadedSize and downloadSpeed are compared, a row
        // counts as changed whenever its download advances, and the list redraws it.
        if (this.map.downloadSpeed != other.map.downloadSpeed) return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = result * PRIME + (this.isHeader() ? 1 : 0);
        final Object $headerTitle = this.getHeaderTitle();
        // Each field folds in as result * 31 + fieldHash; a null title or map contributes 0.
        result = result * PRIME + ($headerTitle == null ? 0 : $headerTitle.hashCode());
        final Object $map = this.getMap();
        result = result * PRIME + ($map == null ? 0 : $map.hashCode());
        result = result * PRIME + (this.isShowFirstLetter() ? 1 : 0);
        return result;
    }

    public static final MapItem createHeader(String title) {
        final MapItem item = new MapItem();
        item.header = true;
        item.headerTitle = title;
        return item;
    }

    /**
     * headerTitle stays null and showFirstLetter stays false.
     */
    public static final MapItem fromMapEntity(MapEntity entity) {
        final MapItem item = new MapItem();
        item.setHeader(false);
        item.setMap(entity);
        return item;
    }
}
