package com.weather.widget.briefing.core.weather.source.original

/**
 * 额外详细信息
 */
class Extra
