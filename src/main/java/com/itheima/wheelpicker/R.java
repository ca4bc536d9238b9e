package com.itheima.wheelpicker;

public final class R {

    public static final class array {
        public static final int WheelArrayDefault = 2130837504;
        public static final int WheelArrayWeek = 2130837505;

        private array() {
        }
    }

    public static final class attr {
        public static final int wheel_atmospheric = 2130903545;
        public static final int wheel_curtain = 2130903546;
        public static final int wheel_curtain_color = 2130903547;
        public static final int wheel_curved = 2130903548;
        public static final int wheel_cyclic = 2130903549;
        public static final int wheel_data = 2130903550;
        public static final int wheel_indicator = 2130903551;
        public static final int wheel_indicator_color = 2130903552;
        public static final int wheel_indicator_size = 2130903553;
        public static final int wheel_item_align = 2130903554;
        public static final int wheel_item_space = 2130903555;
        public static final int wheel_item_text_color = 2130903556;
        public static final int wheel_item_text_size = 2130903557;
        public static final int wheel_maximum_width_text = 2130903558;
        public static final int wheel_maximum_width_text_position = 2130903559;
        public static final int wheel_same_width = 2130903560;
        public static final int wheel_selected_item_position = 2130903561;
        public static final int wheel_selected_item_text_color = 2130903562;
        public static final int wheel_visible_item_count = 2130903563;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int WheelIndicatorSize = 2131099648;
        public static final int WheelItemSpace = 2131099649;
        public static final int WheelItemTextSize = 2131099650;
        public static final int WheelMargins = 2131099651;

        private dimen() {
        }
    }

    public static final class id {
        public static final int center = 2131230839;
        public static final int left = 2131231001;
        public static final int right = 2131231114;
        public static final int wheel_date_picker_day = 2131231362;
        public static final int wheel_date_picker_day_tv = 2131231363;
        public static final int wheel_date_picker_month = 2131231364;
        public static final int wheel_date_picker_month_tv = 2131231365;
        public static final int wheel_date_picker_year = 2131231366;
        public static final int wheel_date_picker_year_tv = 2131231367;

        private id() {
        }
    }

    public static final class layout {
        public static final int view_wheel_date_picker = 2131427463;

        private layout() {
        }
    }

    public static final class string {
        public static final int Day = 2131558400;
        public static final int Month = 2131558401;
        public static final int Year = 2131558402;

        private string() {
        }
    }

    public static final class styleable {
        public static final int WheelPicker_wheel_atmospheric = 0;
        public static final int WheelPicker_wheel_curtain = 1;
        public static final int WheelPicker_wheel_curtain_color = 2;
        public static final int WheelPicker_wheel_curved = 3;
        public static final int WheelPicker_wheel_cyclic = 4;
        public static final int WheelPicker_wheel_data = 5;
        public static final int WheelPicker_wheel_indicator = 6;
        public static final int WheelPicker_wheel_indicator_color = 7;
        public static final int WheelPicker_wheel_indicator_size = 8;
        public static final int WheelPicker_wheel_item_align = 9;
        public static final int WheelPicker_wheel_item_space = 10;
        public static final int WheelPicker_wheel_item_text_color = 11;
        public static final int WheelPicker_wheel_item_text_size = 12;
        public static final int WheelPicker_wheel_maximum_width_text = 13;
        public static final int WheelPicker_wheel_maximum_width_text_position = 14;
        public static final int WheelPicker_wheel_same_width = 15;
        public static final int WheelPicker_wheel_selected_item_position = 16;
        public static final int WheelPicker_wheel_selected_item_text_color = 17;
        public static final int WheelPicker_wheel_visible_item_count = 18;
        public static final int[] WheelPicker = {2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563};

        private styleable() {
        }
    }

    private R() {
    }
}
