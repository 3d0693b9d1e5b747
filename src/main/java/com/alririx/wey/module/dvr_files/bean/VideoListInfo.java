package com.alririx.wey.module.dvr_files.bean;

import java.util.List;

/**
 * The dash cam's file list (cmd 3015) through XmlToJson when it holds several files: LIST with an
 * array of ALLFile, each with one File.
 */
public class VideoListInfo {
    private LISTBean LIST;

    public LISTBean getLIST() {
        return LIST;
    }

    public static class LISTBean {
        private List<ALLFileBean> ALLFile;

        public List<ALLFileBean> getALLFile() {
            return ALLFile;
        }

        public static class ALLFileBean {
            private FileBean File;

            public FileBean getFile() {
                return File;
            }

            /**
             * One file: NAME, FPATH ("A:\CARDV\MOVIE\..."), SIZE in bytes.
             */
            public static class FileBean {
                private String NAME;
                private String FPATH;
                private int SIZE;

                public String getNAME() {
                    return NAME;
                }

                public String getFPATH() {
                    return FPATH;
                }

                public int getSIZE() {
                    return SIZE;
                }
            }
        }
    }
}
