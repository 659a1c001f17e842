// Stand-in for Brigadier's Suggestions: the completion texts offered at one position of the input.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(int start, List<String> getList) {
}
