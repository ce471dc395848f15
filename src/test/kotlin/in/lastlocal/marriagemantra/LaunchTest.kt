package `in`.lastlocal.marriagemantra

import `in`.lastlocal.marriagemantra.fragments.LandingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchTest : AppTest() {

    /** The launcher starts and, with nobody signed in, shows the Landing screen; the start command prints it. */
    @Test
    fun launcherShowsLanding() {
        val activity = launch()
        waitFor("the landing screen") { activity.screen() is LandingFragment }
        val shown = listOf(R.id.btnExhibitor, R.id.btnVisitor).map { activity.textOf(it) }
        println("First screen (" + activity.screen()!!.javaClass.simpleName + "): " + shown.joinToString(" | "))
        assertEquals(listOf("Exhibitor", "Visitor"), shown)
        assertTrue(activity.visible(R.id.btnExhibitor) && activity.visible(R.id.btnVisitor))
    }
}
