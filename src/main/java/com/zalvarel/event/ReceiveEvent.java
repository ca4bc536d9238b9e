package com.zalvarel.event;

import java.util.List;

/**
 * 直播间收到新消息或人数变化；也由 updateParams 主题的 JSON 用 Gson 解析得到。
 */
public class ReceiveEvent {
    int currentCount;
    List<String> banChatUsernames;

    public int getCurrentCount() {
        return currentCount;
    }

    public List<String> getBanChatUsernames() {
        return banChatUsernames;
    }
}
