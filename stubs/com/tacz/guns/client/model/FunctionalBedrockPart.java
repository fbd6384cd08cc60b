package com.tacz.guns.client.model;

import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.function.Function;

/** Stand-in for TACZ's FunctionalBedrockPart: a part whose renderer may draw an effect in its place. */
public class FunctionalBedrockPart extends BedrockPart {
    public Function<BedrockPart, Object> functionalRenderer;
}
