package com.zalvarel.net.entity;

/**
 * Reply {"success":true,"code":"..","msg":"..","data":{..}}.
 * A slider puzzle: background and piece as base64 images, their sizes in image pixels, the piece's
 * row, and the token that the answer (puzzleXAxis) is checked against.
 */
public class SliderCoderResp extends AuthBaseResponse<SliderCoderResp.DataBean> {

    public static class DataBean {

        private String resourceImg;
        private String puzzleImg;
        private int resourceWidth;
        private int resourceHeight;
        private int puzzleWidth;
        private int puzzleHeight;
        private int puzzleYAxis;
        private String puzzleXAxisToken;

        public String getResourceImg() {
            return resourceImg;
        }

        public String getPuzzleImg() {
            return puzzleImg;
        }

        public int getResourceWidth() {
            return resourceWidth;
        }

        public int getResourceHeight() {
            return resourceHeight;
        }

        public int getPuzzleWidth() {
            return puzzleWidth;
        }

        public int getPuzzleHeight() {
            return puzzleHeight;
        }

        public int getPuzzleYAxis() {
            return puzzleYAxis;
        }

        public String getPuzzleXAxisToken() {
            return puzzleXAxisToken;
        }
    }
}
