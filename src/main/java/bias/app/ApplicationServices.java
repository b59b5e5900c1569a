/*
 * Hands out one shared instance per service for an application, created on first request. A
 * request looks the name up in the activeservices cache; on a miss it reads the class name from
 * the configuration key service.<name>, creates the class by reflection, gives it the application,
 * runs its init and caches it. Typed getters cast the result to their interface, and removeAll
 * asks a fixed set of services to remove themselves.
 */
package bias.app;

import bias.app.buddies.BuddyManagerService;
import bias.app.chat.ChatService;
import bias.app.contman.ContentManagementService;
import bias.app.dictionary.DictionaryService;
import bias.app.discussforum.DiscussionForumService;
import bias.app.elections.VotingService;
import bias.app.events.EventService;
import bias.app.faq.FAQService;
import bias.app.lists.ListService;
import bias.app.log.UserLogService;
import bias.app.messaging.MessagingService;
import bias.app.noticeformatting.FormatNoticeService;
import bias.app.orderman.OrderManagementService;
import bias.app.p13n.PersonalizationService;
import bias.app.productman.ProductManagementService;
import bias.app.purchasing.PurchasingService;
import bias.app.returningofficer.ReturningOfficerService;
import bias.app.sitestats.SiteStatisticsService;
import bias.app.userstore.UserStorageService;
import bias.jsp.forms.InputProcessor;

import java.util.HashMap;

/**
* A class containing 'getServiceName' methods for
* BIAS services. Obtained from an Application.
*/
public class ApplicationServices
{
    //
    // Class variables.
    //
    private Application application;

    /**
     * The application must already hold its configuration and logger before services are
     * requested, since lookups and removeAll use them.
     */
    public ApplicationServices(Application app)
    {
        this.application= app;
    }

    //
    // Services.
    //

    public ServiceImplBase getService(String servicename, boolean errorOnFail) throws ServiceUnavailableException
    {
        // With errorOnFail false, any failure to find or create the service yields null instead of
        // an exception.
        return getActiveService(servicename, errorOnFail);
    }

    public InputProcessor getWebFlowService() throws ServiceUnavailableException
    {
        // Each typed getter casts outside the lookup, so a configured class of the wrong type
        // surfaces as ClassCastException from the getter while the instance stays cached.
        return (InputProcessor) getActiveService("webflow", true);
    }

    public RegistrationService getRegistrationService() throws ServiceUnavailableException
    {
        return (RegistrationService) getActiveService("registrationservice", true);
    }

    public PersonalizationService getPersonalizationService() throws ServiceUnavailableException
    {
        return (PersonalizationService) getActiveService("personalizationservice", true);
    }

    public ServiceImplBase getGalleryService() throws ServiceUnavailableException
    {
        // The defaults have no galleryservice entry, so this resolves only when app.properties
        // defines service.galleryservice.
        return getActiveService("galleryservice", true);
    }

    public ContentManagementService getContentManagementService() throws ServiceUnavailableException
    {
        return (ContentManagementService) getActiveService("contentmanagementservice", true);
    }

    public UserStorageService getUserStorageService() throws ServiceUnavailableException
    {
        return (UserStorageService) getActiveService("userstorageservice", true);
    }
    
    public ChatService getChatService() throws ServiceUnavailableException
    {
        return (ChatService) getActiveService("chatservice", true);
    }
    
    public MessagingService getMessageService() throws ServiceUnavailableException
    {
        return (MessagingService) getActiveService("messagingservice", true);
    }
    
    public OrderManagementService getOrderManagementService() throws ServiceUnavailableException
    {
        return (OrderManagementService) getActiveService("ordermanagementservice", true);
    }
    
    public VotingService getVotingService() throws ServiceUnavailableException
    {
        return (VotingService) getActiveService("votingservice", true);
    }
    
    public FormatNoticeService getFormatNoticeService() throws ServiceUnavailableException
    {
        return (FormatNoticeService) getActiveService("formatnoticeservice", true);
    }
    
    public ListService getListService() throws ServiceUnavailableException
    {
        return (ListService) getActiveService("listservice", true);
    }
    
    public ProductManagementService getProductManagementService() throws ServiceUnavailableException
    {
        return (ProductManagementService) getActiveService("productmanagementservice", true);
    }
    
    public PurchasingService getPurchasingService() throws ServiceUnavailableException
    {
        return (PurchasingService) getActiveService("purchasingservice", true);
    }
    
    public FAQService getFAQService() throws ServiceUnavailableException
    {
        return (FAQService) getActiveService("faqservice", true);
    }
    
    public DictionaryService getDictionaryService() throws ServiceUnavailableException
    {
        return (DictionaryService) getActiveService("dictionaryservice", true);
    }
    
    public ServiceImplBase getExpertSystem() throws Exception
    {
        return null;
    }
    
    public BuddyManagerService getBuddyManagerService() throws ServiceUnavailableException
    {
        return (BuddyManagerService) getActiveService("buddymanagerservice", true);
    }
    
    public UserLogService getUserLogService() throws ServiceUnavailableException
    {
        return (UserLogService) getActiveService("userlogservice", true);
    }
    
    public SiteStatisticsService getSiteStatisticsService() throws ServiceUnavailableException
    {
        return (SiteStatisticsService) getActiveService("sitestatsservice", true);
    }
    
    public DiscussionForumService getDiscussionForumService() throws ServiceUnavailableException
    {
        return (DiscussionForumService) getActiveService("discussforumservice", true);
    }
    
    public EventService getEventService() throws ServiceUnavailableException
    {
        return (EventService) getActiveService("eventservice", true);
    }
    
    public ReturningOfficerService getReturningOfficerService() throws ServiceUnavailableException
    {
        return (ReturningOfficerService) getActiveService("returningofficerservice", true);
    }

    /**
     * Removes all active services of an application.
     *
     */
    public void removeAll() throws Exception
    {
        // Each removal has its own try, so one failure is logged under its label and the rest
        // still run; a getter here creates a service that was not yet active before removing it,
        // and a failure in the getter is logged the same way.
        try { getListService().remove(); } catch (Exception ex) { this.application.getLogger().error(this, ex, "lists"); }
        try { getBuddyManagerService().remove(); } catch (Exception ex) { this.application.getLogger().error(this, ex, "buddies"); }
        try { getUserLogService().remove(); } catch (Exception ex) { this.application.getLogger().error(this, ex, "userlog"); }
        try { getMessageService().remove(); } catch (Exception ex) { this.application.getLogger().error(this, ex, "messaging"); }
        try { getContentManagementService().remove(); } catch (Exception ex) { this.application.getLogger().error(this, ex, "contman"); }
        try { getChatService().remove(); } catch (Exception ex) { this.application.getLogger().error(this, ex, "chat"); }
    }
    
    /**
     * Cache from short service name to its instance, filled by addService; removeAll leaves its
     * entries in place.
     */
    private HashMap<String, ServiceImplBase> activeservices= new HashMap<String, ServiceImplBase>();

    /**
     * Synchronized so two callers cannot create the same service twice through this path. Every
     * Throwable, including a missing service.<name> property, a missing class or a failing init,
     * is caught; with onErrorAbort true it is handed to ThrowBIASException.serviceUnavailable,
     * otherwise null is returned.
     */
    private synchronized ServiceImplBase getActiveService(String servicename, boolean onErrorAbort) throws ServiceUnavailableException
    {
        // The name of the actual class implemention a specific service.
        String className;

        ServiceImplBase obj= activeservices.get(servicename);
        if (obj == null)
        {
            try
            {
                // Get the name of the class.
                className= application.getConfiguration().getServiceClass(servicename);

                // Instantiate class.
                return addService(servicename, className);
            } catch (Throwable ex) {
                if (onErrorAbort)
                    ThrowBIASException.serviceUnavailable(application, servicename, ex);
                return null;
            }
        }
        return obj;
    }

    /**
     * The class needs a public no-argument constructor. init runs before the put, so a service
     * whose init throws is not cached and the next request tries again; a call with a name already
     * cached replaces that entry.
     */
    public ServiceImplBase addService(String name, String className) throws Throwable
    {
        ServiceImplBase result= (ServiceImplBase) Class.forName(className).newInstance();

        result.setApplication(application);
        result.init();
        activeservices.put(name, result);

        return result;
    }
}
