package com.renrafen.lib.config

import android.app.Application
import com.renrafen.lib.config.domain.Build4WorldDomainConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DomainConfigTest {

    @After
    fun clear() {
        System.clearProperty(DomainConfig.BASE_URL_PROPERTY)
    }

    @Test
    fun baseUrlSettingReplacesEveryHostOnlyWhenSet() {
        val config = Build4WorldDomainConfig().setDebugMode(false)
        val radar = "https://app-host.example/radar.html"
        System.clearProperty(DomainConfig.BASE_URL_PROPERTY)
        assertEquals("https://f-loca.sample-sdk.example", config.getDomainUrl(8))
        assertNull(config.getDomainUrl(5))
        assertEquals(radar, DomainConfig.localUrl(radar))

        System.setProperty(DomainConfig.BASE_URL_PROPERTY, "http://127.0.0.1:4567")
        assertEquals("http://127.0.0.1:4567", config.getDomainUrl(8))
        assertEquals("http://127.0.0.1:4567", config.getDomainUrl(5))
        assertEquals("http://127.0.0.1:4567/radar.html", DomainConfig.localUrl(radar))
    }

    @Test
    fun debugModeUsesTheDebugUrlWhenGiven() {
        val config = DomainConfig("t")
        config.addDomain(1, "https://release.example", "https://debug.example")
        config.addDomain(2, "https://release2.example", "")
        config.setDebugMode(true)
        assertEquals("https://debug.example", config.getDomainUrl(1))
        assertEquals("https://release2.example", config.getDomainUrl(2))
        assertEquals("https://release.example", config.setDebugMode(false).getDomainUrl(1))
    }
}
