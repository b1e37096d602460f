/*
 * Input for posting an answer: topic id, answer text and creator. KmsAskAnswerProcessor requires
 * the topic id and content, and maps the topic id to the stored topic before saving.
 */
package com.selnotix.kmss.kms.ask.webservice.form;

public class KmsAskAnswerRequest {

    private String fdTopicId;

    private String docContent;

    private String fdDocCreator;

    public String getFdTopicId() {
        return fdTopicId;
    }

    public void setFdTopicId(String fdTopicId) {
        this.fdTopicId = fdTopicId;
    }

    public String getDocContent() {
        return docContent;
    }

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    public String getFdDocCreator() {
        return fdDocCreator;
    }

    public void setFdDocCreator(String fdDocCreator) {
        this.fdDocCreator = fdDocCreator;
    }
}
