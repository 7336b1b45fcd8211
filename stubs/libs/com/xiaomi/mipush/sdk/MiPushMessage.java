// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk): a delivered push message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private final String content;
	private final String topic;
	private final String alias;

	public MiPushMessage(String content, String topic, String alias) {
		this.content = content;
		this.topic = topic;
		this.alias = alias;
	}

	public String getContent() {
		return content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public String toString() {
		return "content=" + content + " topic=" + topic + " alias=" + alias;
	}
}
