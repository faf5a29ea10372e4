package com.cydanex.meitu.model;

import java.util.List;

/**
 * One page of the evaluate-* lists: the works (ListALl) with their author, images and review note.
 */
public class CommentList {
    private List<ListALl> list;
    private String page;
    private String top_description;
    private String view_num;
    private String wnum;

    public List<ListALl> getList() {
        return list;
    }

    public String getPage() {
        return page;
    }

    public String getTop_description() {
        return top_description;
    }

    public String getView_num() {
        return view_num;
    }

    public String getWnum() {
        return wnum;
    }

    public static class ListALl {
        private String id;
        private String enid;
        private String title;
        private String description;
        private String nickname;
        private String avatar;
        private String occupation_name;
        private String comment_num;
        private List<Image_data> image_data;
        private Note note;

        public String getId() {
            return id;
        }

        public String getEnid() {
            return enid;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getOccupation_name() {
            return occupation_name;
        }

        public String getComment_num() {
            return comment_num;
        }

        public List<Image_data> getImage_data() {
            return image_data;
        }

        public Note getNote() {
            return note;
        }
    }

    public static class Image_data {
        private String imgeFile;

        public String getImgeFile() {
            return imgeFile;
        }
    }

    /**
     * The reviewer's note on a work; status "0" means the note is waiting.
     */
    public static class Note {
        private String note;
        private String status;
        private String nickname;
        private String description;
        private String avatar;

        public String getNote() {
            return note;
        }

        public String getStatus() {
            return status;
        }

        public String getNickname() {
            return nickname;
        }

        public String getDescription() {
            return description;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
