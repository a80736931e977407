/*
 * Serves the public ordering screen under /public: the order view, JSON lists of products and
 * menus for a family, a menu's selectable products grouped by type, and saving the basket as a new
 * order returned as a PDF ticket. Spring runs getllistaFamilies before each handler here, so the
 * visible families are in every request's model. The DAOs are injected into fields, and each
 * handler rethrows failures as Excepcions with a Catalan message. desarCistella must save the
 * Comanda first, because the ticket heading shows the id read from it afterwards. It then draws
 * the ticket in memory on A6 pages, starting a new page when the line cursor drops below 50
 * points.
 */
package evvanex.controladors;

import flexjson.JSONSerializer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

import evvanex.dao.ComandaDao;
import evvanex.dao.FamiliaDao;
import evvanex.dao.MenuDao;
import evvanex.dao.ProducteDao;
import evvanex.model.Cistella;
import evvanex.model.Comanda;
import evvanex.model.ComandaDTO;
import evvanex.model.Familia;
import evvanex.model.Menu;
import evvanex.model.Producte;
import evvanex.model.ProducteDTO;
import evvanex.utils.Excepcions;

@Controller
@SessionAttributes
@RequestMapping(value = "/public")
@Configuration
@ComponentScan(value = "evvanex.dao")
public class ControladorComandes {

    @Autowired
    private FamiliaDao familiaDao;
    
    @Autowired
    private ProducteDao producteDao;
    
    @Autowired
    private MenuDao menuDao;
    
    @Autowired
    private ComandaDao comandaDao;
    
    /**
     * Returns only the view name; the family list the page needs reaches the model through
     * getllistaFamilies.
     */
    @RequestMapping("/mostrarComandes")
    public ModelAndView mostrarComandes() {

        try {
            return new ModelAndView("/mostrarComandes");

        } catch (Exception e) {
            throw new Excepcions("Error al mostrar la plana de comandes.");
        }

    }

    /**
     * Lists families with FILTER_BY_VISIBLE set to true, sorted by SORT_BY_ORDRE. Because it runs
     * before every handler in this controller, a failure here aborts even the JSON and basket
     * requests with Excepcions.
     */
    @ModelAttribute("llistaFamilies")
    public List<Familia> getllistaFamilies() {

        try {
            Hashtable<String, Object> filtres = new Hashtable<String, Object>();
            filtres.put(FamiliaDao.FILTER_BY_VISIBLE, Boolean.TRUE); //paràmetres del filtre

            return familiaDao.llistaFamilies(FamiliaDao.SORT_BY_ORDRE, filtres);

        } catch (Exception e) {
            throw new Excepcions("Error al llegir les famílies.");
        }

    }
    
    //Llegeix els productes d'una família i els envia a la vista
    @RequestMapping(value = "/productesFamilia", method = RequestMethod.GET)
    public ModelAndView productesFamilia(@RequestParam("familiaId") Integer familiaId) {

        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // Uses the same trailing arguments (true, "", 1) as productesFamiliaJSON, so the HTML
            // view and the JSON endpoint list the same products.
            List<Producte> productes = producteDao.llistaProductesRelFamilia(familiaId, true, "", 1);
            map.put("productesFamilia", productes);
            // Reuses the /mostrarComandes view, adding productesFamilia next to llistaFamilies in
            // the model.
            return new ModelAndView("/mostrarComandes", map);

        } catch (Exception e) {
            throw new Excepcions("Error al llegir els productes de la família sel.leccionada.");
        }

    }
    
    //Productes d'una família en JSON
    @RequestMapping(value = "/productesFamiliaJSON",
            produces = "text/plain;charset=UTF-8",
            method = RequestMethod.GET)
    public ResponseEntity<String> productesFamiliaJSON(@RequestParam("familiaId") Integer familiaId) {

        try {
            HttpHeaders responseHeaders = new HttpHeaders();
            // The serialized list is sent with this explicit Content-Type header and status 200.
            responseHeaders.add("Content-Type", "text/html; charset=utf-8");

            List<Producte> productes = producteDao.llistaProductesRelFamilia(familiaId, true, "", 1);
            JSONSerializer jsonSerializer = new JSONSerializer();
            String json = jsonSerializer.serialize(productes);

            return new ResponseEntity<String>(json, responseHeaders, HttpStatus.OK);

        } catch (Exception e) {
            throw new Excepcions("Error al llegir els productes de la família triada.");
        }

    }

    //Menus d'una família
    @RequestMapping(value = "/menusFamiliaJSON",
            produces = "text/plain;charset=UTF-8",
            method = RequestMethod.GET)
    public ResponseEntity<String> menusFamiliaJSON(@RequestParam("familiaId") Integer familiaId) {

        try {
            HttpHeaders responseHeaders = new HttpHeaders();
            responseHeaders.add("Content-Type", "text/html; charset=utf-8");

            // Same pattern as productesFamiliaJSON, but serializes the Menu entries of the family.
            List<Menu> menus = menuDao.llistaMenusRelFamilia(familiaId, true, "", 1);
            JSONSerializer jsonSerializer = new JSONSerializer();
            String json = jsonSerializer.serialize(menus);

            return new ResponseEntity<String>(json, responseHeaders, HttpStatus.OK);

        } catch (Exception e) {
            throw new Excepcions("Error al llegir els menús de la família sel.leccionada.");
        }

    }
    
    //Productes a triar d'un menú
    @RequestMapping(value = "/productesMenuJSON", 
                        produces = "text/plain;charset=UTF-8",
                        method = RequestMethod.GET)
    public ResponseEntity<String> productesMenuJSON(@RequestParam("menuId") Integer menuId) {

        try {
            HttpHeaders responseHeaders = new HttpHeaders();
            responseHeaders.add("Content-Type", "text/html; charset=utf-8");
            // Builds one flat list for the menu: four DAO calls fetch products of types A, B, C
            // and D, and their results are appended in that order. Each product is wrapped in a
            // ProducteDTO tagged with its type letter so the client can group them. A product
            // returned under two types appears twice, once per tag.
            List<ProducteDTO> productesDTO = new ArrayList<ProducteDTO>();
            List<Producte> productes = producteDao.llistaProductesRelMenu(menuId, true, "", 1, "A");
            ProducteDTO pDTO = null;
            //Recull els productes menú del tipus A d'un menú
            Iterator itr = productes.iterator();
            while (itr.hasNext()) {
                // The raw Iterator returns Object, hence the cast to Producte.
                pDTO = new ProducteDTO((Producte)itr.next());
                pDTO.setTipus("A");
                productesDTO.add(pDTO);
            }
            productes = producteDao.llistaProductesRelMenu(menuId, true, "", 1, "B");
            //Recull els productes menú del tipus B d'un menú
            itr = productes.iterator();
            while (itr.hasNext()) {
                pDTO = new ProducteDTO((Producte)itr.next());
                pDTO.setTipus("B");
                productesDTO.add(pDTO);
            }
            productes = producteDao.llistaProductesRelMenu(menuId, true, "", 1, "C");
            //Recull els productes menú del tipus C d'un menú
            itr = productes.iterator();
            while (itr.hasNext()) {
                pDTO = new ProducteDTO((Producte)itr.next());
                pDTO.setTipus("C");
                productesDTO.add(pDTO);
            }
            productes = producteDao.llistaProductesRelMenu(menuId, true, "", 1, "D");
            //Recull els productes menú del tipus D d'un menú
            itr = productes.iterator();
            while (itr.hasNext()) {
                pDTO = new ProducteDTO((Producte)itr.next());
                pDTO.setTipus("D");
                productesDTO.add(pDTO);
            }

            JSONSerializer jsonSerializer = new JSONSerializer();

            String json = jsonSerializer.serialize(productesDTO);
            return new ResponseEntity<String>(json, responseHeaders, HttpStatus.OK);

        } catch (Exception e) {
            throw new Excepcions("Error al llegir els productes del menú sel.leccionat.");
        }

    }
    
    //Desa una nova comanda i en genera el ticket en PDF
    @RequestMapping(value = "/desarCistella", method = RequestMethod.POST)
    public @ResponseBody byte[] desarCistella(@ModelAttribute("objCistella") Cistella cistella,
                                BindingResult result, SessionStatus status, ModelMap model, 
                                HttpServletRequest request, HttpServletResponse response) {
        
        // Declared outside the try so the PDF block below can read the saved order's id.
        Comanda comanda = new Comanda();
        try {
            //Desar nova comanda amb les línies de la cistella
            comanda.setDatahora(new Date());
            comanda.setLinies(cistella.getProductesCistella());
            // If saving fails, Excepcions is thrown here and no PDF is built.
            comandaDao.guardar(comanda);
            
        } catch (Exception e){
            throw new Excepcions("Error a l'afegir producte a la cistella.");
        }
        
        // The PDF is written into this in-memory buffer, whose bytes become the response body.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //El document es tanca també si falla el dibuix o el desat
        try (PDDocument doc = new PDDocument()) {
            //Desa la comanda a un objecte PDF
            PDPage page = new PDPage();
            // A6 is about 298 by 420 points. The fixed coordinates below assume this size: a title
            // at y=375, columns at x=20 and x=40, and prices right-aligned against x=280.
            page.setMediaBox(PDPage.PAGE_SIZE_A6);

            // Add a page
            doc.addPage( page );

            // Crear un nou font
            PDFont font = PDType1Font.HELVETICA;

            // Inserit el contingut del text
            PDPageContentStream contentStream = new PDPageContentStream(doc, page);
            contentStream.beginText();
            
           // Definir el font bàsic i la seva mida
            contentStream.setFont(font, 10);
            
            //Recull els productes de la cistella
            List<ComandaDTO> productes = cistella.getProductesCistella();
            
            // This starting value is replaced by the fixed 300 before any row is drawn.
            float posY = page.getMediaBox().getHeight();
            float posX = 0;
            float totalComanda = 0;
            
            //Inicia els valors de una pàgina física
            contentStream.setTextMatrix(1, 0, 0, 1, 100, 375);
            font = PDType1Font.HELVETICA_BOLD;
            contentStream.setFont(font, 20);
            contentStream.drawString("EvvaNex");
            //Número de comanda
            font = PDType1Font.HELVETICA_BOLD;
            // Until the next setFont the stream keeps the bold 20-point font, so the order number
            // is drawn at that size.
            contentStream.setTextMatrix(1, 0, 0, 1, 10, 350);
            contentStream.drawString("Comanda Nº " + comanda.getIdComanda());
            posY = 300;
            contentStream.setFont(font, 10);
            //Cantitat
            contentStream.setTextMatrix(1, 0, 0, 1, 20, posY);
            contentStream.drawString("Qt.");          
            //Descripció
            contentStream.setTextMatrix(1, 0, 0, 1, 40, posY);
            contentStream.drawString("Descripció");
            //Preu
            posX = (font.getStringWidth("Preu") / 1000) * 10;
            contentStream.setTextMatrix(1, 0, 0, 1, 280 - (posX), posY);
            contentStream.drawString("Preu");
            
            // Vertical spacing: 15 points under the header row, 12 between products, and 10 for
            // each extra menu line.
            posY-=15;
            
            //Productes de la comanda
            font = PDType1Font.HELVETICA;
            contentStream.setFont(font, 10);
            
            String[] descripcio = null;
            // For each basket line, quantity, right-aligned price and description are drawn at the
            // current posY, then the cursor moves down.
            for (ComandaDTO prod : productes) {
                //Cantitat
                contentStream.setTextMatrix(1, 0, 0, 1, 20, posY);
                contentStream.drawString(String.valueOf(prod.getQuantitat()));        
                //Preu
                posX = ((font.getStringWidth(String.valueOf(prod.getPreu())) / 1000) * 10);
                contentStream.setTextMatrix(1, 0, 0, 1, 280 - (posX), posY);
                contentStream.drawString(String.valueOf(prod.getPreu()));
                
                // The total is the plain sum of each line's getPreu value.
                totalComanda+=prod.getPreu();
                
                //Descripció i menú
                descripcio = String.valueOf(prod.getDescripcio()).split("::");
                contentStream.setTextMatrix(1, 0, 0, 1, 40, posY);
                contentStream.drawString(descripcio[0]);
                //Si es un menú mostra les seleccions sota la descripció del menú
                for (int j = 1; j < descripcio.length; j++) {
                   posY-=10;
                   contentStream.setTextMatrix(1, 0, 0, 1, 40, posY);
                   contentStream.drawString("-" + descripcio[j]);
                }

                posY-=12;
                
                // Once the cursor falls below 50 points, the current text block is ended and its
                // stream closed, because text for the new page must go to that page's own stream.
                // A new A6 page is added, the header row is redrawn at y=375, and the regular font
                // is restored. The check runs after the row is drawn, so a row with many menu
                // selections can still reach below 50.
                if (posY < 50){
                    //Tanquem document i el paginem
                    contentStream.endText();
                    contentStream.close();
                    // Afegir una nova pàgina
                    page = new PDPage();
                    page.setMediaBox(PDPage.PAGE_SIZE_A6);
                    doc.addPage( page );

                    contentStream = new PDPageContentStream(doc, page);
                    contentStream.beginText();                    
                    
                    contentStream.setFont(font, 10);
                    
                    posY = 375;
                    
                    font = PDType1Font.HELVETICA_BOLD;
                    contentStream.setFont(font, 10);
                    //Cantitat
                    contentStream.setTextMatrix(1, 0, 0, 1, 20, posY);
                    contentStream.drawString("Qt.");          
                    //Descripció
                    contentStream.setTextMatrix(1, 0, 0, 1, 40, posY);
                    contentStream.drawString("Descripció");
                    //Preu
                    posX = (font.getStringWidth("Preu") / 1000) * 10;
                    contentStream.setTextMatrix(1, 0, 0, 1, 280 - (posX), posY);
                    contentStream.drawString("Preu");

                    posY-=15;

                    //Productes de la comanda
                    font = PDType1Font.HELVETICA;
                    contentStream.setFont(font, 10);
                }                
            }

            // The total and the closing message follow the last row on whichever page is current,
            // 15 points apart.
            posY-=15;
            font = PDType1Font.HELVETICA_BOLD;
            contentStream.setFont(font, 12);            
            contentStream.setTextMatrix(1, 0, 0, 1, 10, posY);
            // String.valueOf on the float total gives, for example, "12.5" for 12.5 and "3.0" for
            // 3.
            contentStream.drawString("TOTAL: " + String.valueOf(totalComanda));
            
            
            posY-=15;
            contentStream.setTextMatrix(1, 0, 0, 1, 10, posY);
            contentStream.drawString("Gràcies per la seva visita.");            
            
            // The text block is ended and the stream closed before doc.save, so the last page's
            // content is complete when written.
            contentStream.endText();
            contentStream.close();
            
            //Desa la comanda en l'objecte PDF
            doc.save(baos);
            doc.close();
            
            // These headers are set before the bytes are returned, so the client receives the body
            // as a downloadable comanda.pdf.
            response.setContentType("application/pdf");
            response.setHeader("Content-Disposition","attachment; filename=\"comanda.pdf\"");

        } catch (Exception ex) {
            // Any drawing or saving failure is reported as Excepcions. The order has already been
            // stored by this point.
            throw new Excepcions("Error al generar el ticket reserva.");
        }
        
        // @ResponseBody writes this byte array directly as the response body.
        return baos.toByteArray();
        
    }

}
