/*
 * Plain holder of an integration code, a documentation URL and an ordered list of IntegrationStep
 * that OnboardingWindow turns into pages. getSteps returns the live list, so steps can also be
 * added through it. The URL starts as the empty string and the integration as 0.
 */
package app.onboarding2;

import java.util.ArrayList;
import java.util.List;

public final class OnboardingSetup
{
    private int integration;
    private String documentationUrl = "";
    private final List<IntegrationStep> steps = new ArrayList<>();

    public int getIntegration()
    {
        return integration;
    }

    public void setIntegration(int integration)
    {
        this.integration = integration;
    }

    public String getDocumentationUrl()
    {
        return documentationUrl;
    }

    public void setDocumentationUrl(String documentationUrl)
    {
        this.documentationUrl = documentationUrl;
    }

    public List<IntegrationStep> getSteps()
    {
        return steps;
    }

    public void addStep(IntegrationStep step)
    {
        steps.add(step);
    }
}
