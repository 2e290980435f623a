#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D PreviousSampler;

uniform vec2 Trail;
uniform float HistoryWeight;
uniform float Phase;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // Phase sways the trail's length in a slow wave down the screen.
    vec2 trail = Trail * (1.0 + 0.3 * sin(Phase + texCoord.y * 6.2832));
    // The frame dragged along the trail: four samples from here back along it.
    vec3 color = vec3(0.0);
    for (int i = 0; i < 4; i++) color += texture(DiffuseSampler, texCoord - trail * float(i) / 3.0).rgb;
    color /= 4.0;
    // HistoryWeight of the previous frame blended in.
    fragColor = vec4(mix(color, texture(PreviousSampler, texCoord).rgb, HistoryWeight), 1.0);
}
