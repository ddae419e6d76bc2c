/*
 * Read-only model of the home page. HomeModel holds the blocks in list order, each LayoutModel
 * holds an itype, a title and its items, and each InfoModel is one item. Only getters are
 * declared, so every field stays null or 0 until it is set from outside.
 */
package com.lormevio.stock.model;

import java.util.List;

/**
 * The home page file (stock_index.json): blocks in display order, each with an itype of
 * "banner", "grid", "stock" or "list" and its items.
 */
public class HomeModel {

    private List<LayoutModel> layout;

    public List<LayoutModel> getLayout() {
        return layout;
    }

    public static class LayoutModel {
        /**
         * Decides how the block is shown; the four values are listed in the class comment.
         */
        private String itype;
        private String title;
        private List<InfoModel> info;

        public String getItype() {
            return itype;
        }

        public String getTitle() {
            return title;
        }

        public List<InfoModel> getInfo() {
            return info;
        }
    }

    /**
     * needLogin other than 0 means the target opens only for a logged-in user; cmemo is
     * "tag;info".
     */
    public static class InfoModel {
        private String name;
        private String imgUrl;
        private String andoridTarget;
        /**
         * An int field, so an item that never had it set reads 0 and opens without login.
         */
        private int needLogin;
        private String cmemo;

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getAndoridTarget() {
            return andoridTarget;
        }

        public int getNeedLogin() {
            return needLogin;
        }

        public String getCmemo() {
            return cmemo;
        }
    }
}
