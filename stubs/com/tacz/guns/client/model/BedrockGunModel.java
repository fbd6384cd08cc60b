package com.tacz.guns.client.model;

import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

/** Stand-in for TACZ's BedrockGunModel: the root parts it renders. */
public class BedrockGunModel {
    private final List<BedrockPart> shouldRender;

    public BedrockGunModel(List<BedrockPart> shouldRender) {
        this.shouldRender = shouldRender;
    }

    public List<BedrockPart> getShouldRender() {
        return shouldRender;
    }
}
