#version 150

uniform sampler2D Sampler0;
uniform float AlphaBoost;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    // The texture only gives the silhouette: its transparent texels are cut, the rest take the outline colour.
    float alpha = texture(Sampler0, texCoord0).a;
    if (alpha < 0.1) {
        discard;
    }
    fragColor = vec4(vertexColor.rgb, min(vertexColor.a * alpha * AlphaBoost, 1.0));
}
