package com.alririx.wey.module.dvr_files.bean;

/**
 * The dash cam's file list (cmd 3015) through XmlToJson when it holds one file: ALLFile is then a
 * single object, not an array.
 */
public class OneVideoListInfo {
    private LISTBean LIST;

    public LISTBean getLIST() {
        return LIST;
    }

    public static class LISTBean {
        private ALLFileBean ALLFile;

        public ALLFileBean getALLFile() {
            return ALLFile;
        }

        public static class ALLFileBean {
            private FileBean File;

            public FileBean getFile() {
                return File;
            }

            /**
             * The file, as in a list of several.
             */
            public static class FileBean extends VideoListInfo.LISTBean.ALLFileBean.FileBean {
            }
        }
    }
}
