<%@ page contentType="image/png" trimDirectiveWhitespaces="true"
	import="java.awt.Color, java.awt.Font, java.awt.Graphics, java.awt.image.BufferedImage, java.security.SecureRandom, javax.imageio.ImageIO"%><%--
	The login verification code (SysAuthenticationController, /vcode): four characters kept in the
	session as VALIDATION_CODE, which CheckVerificationCodeFilter compares with j_validation_code.
--%><%
	String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	SecureRandom random = new SecureRandom();
	StringBuilder code = new StringBuilder();
	for (int i = 0; i < 4; i++) {
		code.append(chars.charAt(random.nextInt(chars.length())));
	}
	session.setAttribute("VALIDATION_CODE", code.toString());
	BufferedImage image = new BufferedImage(64, 22, BufferedImage.TYPE_INT_RGB);
	Graphics g = image.getGraphics();
	g.setColor(Color.WHITE);
	g.fillRect(0, 0, 64, 22);
	g.setColor(Color.BLACK);
	g.setFont(new Font("SansSerif", Font.BOLD, 16));
	g.drawString(code.toString(), 6, 17);
	g.dispose();
	response.setHeader("Cache-Control", "no-cache");
	ImageIO.write(image, "png", response.getOutputStream());
%>
